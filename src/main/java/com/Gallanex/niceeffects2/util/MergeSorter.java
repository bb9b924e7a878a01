/*
 * Sorts part of an array in place and stably with a caller-supplied Comparer, using no extra
 * buffer.
 */
package com.Gallanex.niceeffects2.util;

public final class MergeSorter {

	// Stable in-place sort: insertion sort for short ranges, otherwise sort both halves and merge them.
	public static <E> void sort(E[] a, int offset, int length, Comparer<E> cmp) {
		if (length > 1) {
			int end = offset + length;
			if (length < 8) {
				for (int i = offset; i < end; ++i) {
					for (int j = i; j > offset; --j) {
						E cur = a[j], prev = a[j - 1];
						if (cmp.compare(prev, cur) <= 0) {
							break;
						}
						a[j - 1] = cur;
						a[j] = prev;
					}
				}
			} else {
				// Length 9 splits into runs of 4 and 5.
				int half1 = length >> 1;
				sort(a, offset, half1, cmp);
				int offset2 = offset + half1;
				sort(a, offset2, length - half1, cmp);
				E left = a[offset], right = a[offset2];
				while (true) {
					// Only a strictly greater left element lets right jump ahead, so equal
					// elements keep their order.
					if (cmp.compare(left, right) > 0) {
						int offset1 = offset + 1;
						// Shifts the left run up one slot and drops right into the freed start.
						System.arraycopy(a, offset, a, offset1, offset2 - offset);
						a[offset] = right;
						if (++offset2 < end) {
							if (offset1 >= offset2) {
								break;
							}
							offset = offset1;
							right = a[offset2];
						} else {
							break;
						}
					} else {
						if (++offset < offset2) {
							left = a[offset];
						} else {
							break;
						}
					}
				}
			}
		}
	}

	public interface Comparer<E> {

		int compare(E f, E s);
	}
}

package com.Gallanex.niceeffects2.UI.activity;

/**
 * Recursive radix-2 FFT over Complex values; the input array is only read.
 */
class FFT {

// compute the FFT of x[], assuming its length is a power of 2
  public static Complex[] fft(final Complex[] x) {
    final int N = x.length;

    // base case
    if (N == 1) return new Complex[]{x[0]};

    // radix 2 Cooley-Tukey FFT
    if (N % 2 != 0) {
      throw new RuntimeException("N is not a power of 2");
    }

    // fft of even terms
    final Complex[] temp = new Complex[N / 2];

    for (int k = 0; k < N / 2; k++) {
      temp[k] = x[2 * k];
    }

    // temp can be refilled after this call because fft only reads its input and returns a new
    // array.
    Complex[] q = fft(temp);
    // fft of odd terms
    for (int k = 0; k < N / 2; k++) {
      temp[k] = x[2 * k + 1];
    }
    Complex[] r = fft(temp);
    // combine

    Complex[] y = new Complex[N];
    for (int k = 0; k < N / 2; k++) {
      // Twiddle factor e^(-2πik/N); for N=4, k=1 it is -i.
      double kth = -2 * k * Math.PI / N;
      Complex wk = new Complex(Math.cos(kth), Math.sin(kth));
      // Butterfly: the even and odd halves combine into outputs k and k+N/2 with opposite signs on
      // the odd term.
      y[k] = q[k].plus(wk.times(r[k]));
      y[k + N / 2] = q[k].minus(wk.times(r[k]));
    }
    return y;
  }

}

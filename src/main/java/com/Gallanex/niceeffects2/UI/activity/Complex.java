/*
 * Immutable complex number in rectangular form. Each arithmetic method leaves both operands
 * unchanged and returns a new instance, so the radix-2 FFT can reuse q[k], r[k] and the twiddle
 * factor wk in both halves of its combine step.
 */
package com.Gallanex.niceeffects2.UI.activity;

class Complex {
  private final double real;
  private final double imag;

  public Complex(double real, double imag) {
    this.real = real;
    this.imag = imag;
  }

  // sqrt(a^2 + b^2)
  public double abs() {
    return Math.hypot(real, imag);
  }

  // c1 + c2
  public Complex plus(Complex other) {
    double real = (this.real + other.real);
    double imag = (this.imag + other.imag);

    return new Complex(real, imag);
  }

  // c1 * c2
  public Complex times(Complex other) {
    // (a+bi)(c+di) = (ac − bd) + (ad + bc)i; for example (1+2i)(3+4i) gives 3 − 8 = −5 real and 4
    // + 6 = 10 imaginary.
    double real = (this.real * other.real) - (this.imag * other.imag);
    double imag = ((this.real * other.imag) + (this.imag * other.real));
    return new Complex(real, imag);
  }

  public double real() {
    return real;
  }

  public double imag() {
    return imag;
  }

  public Complex minus(Complex other) {
    double real = (this.real - other.real);
    double imag = (this.imag - other.imag);

    return new Complex(real, imag);
  }

  @Override
  public String toString() {
    // A zero imaginary part prints only the real part, and a zero real part prints only the
    // imaginary part. A negative imaginary part is printed as a subtraction, so (3, −2) prints
    // "3.0 - 2.0i".
    return imag == 0 ? real + "" :
            real == 0 ? imag + "i" :
                    imag < 0 ? real + " - " + (-imag) + "i":
                            real + " + " + imag + "i";
  }
}

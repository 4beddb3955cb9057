// Stand-in for the Facebook SDK's session listener (shortened name com.facebook.a.h): a() signed
// in, a(j) and a(e) failed, b() cancelled.
package com.facebook.a;

public interface h {
    void a();
    void a(j error);
    void a(e error);
    void b();
}

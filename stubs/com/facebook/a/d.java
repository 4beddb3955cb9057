// Stand-in for the Facebook SDK's request listener (shortened name com.facebook.a.d).
package com.facebook.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface d {
    void a(String response);
    void a(j error);
    void a(FileNotFoundException error);
    void a(IOException error);
    void a(MalformedURLException error);
}

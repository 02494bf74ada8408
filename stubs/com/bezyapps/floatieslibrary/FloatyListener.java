// Stand-in for the floating-window library's listener interface (com.bezyapps.floatieslibrary),
// which no package registry serves; it holds only the methods that clapp implements.
package com.bezyapps.floatieslibrary;

public interface FloatyListener {
    void a(Floaty floaty);

    void b(Floaty floaty);
}

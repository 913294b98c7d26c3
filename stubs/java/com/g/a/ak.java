// Stand-in for com.g.a.ak, an obfuscated outside class that ACT_OrderList only constructs and
// never calls; nothing is known of it beyond its no-argument constructor.
package com.g.a;

public class ak {
    public ak() {
    }
}

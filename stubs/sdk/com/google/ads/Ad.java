// Stand-in for the AdMob SDK (com.google.ads), which no registry here serves: only what Comercial calls.
package com.google.ads;

public interface Ad {
}

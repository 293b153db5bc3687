// Stand-in for the Zywell/Xprinter "posprinter" SDK (net.posprinter.*), which is not on Maven Central.
package net.posprinter.posprinterface;

public interface TaskCallback {
    void OnSucceed();

    void OnFailed();
}

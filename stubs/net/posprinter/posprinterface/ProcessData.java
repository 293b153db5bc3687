// Stand-in for the Zywell/Xprinter "posprinter" SDK (net.posprinter.*), which is not on Maven Central.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}

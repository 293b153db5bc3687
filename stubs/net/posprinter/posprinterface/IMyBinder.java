// Stand-in for the Zywell/Xprinter "posprinter" SDK (net.posprinter.*), which is not on Maven Central.
package net.posprinter.posprinterface;

public interface IMyBinder {
    void ConnectBtPort(String bluetoothAddress, TaskCallback callback);

    void DisconnectCurrentPort(TaskCallback callback);

    void CheckLinkedState(TaskCallback callback);

    void WriteSendData(TaskCallback callback, ProcessData processData);
}

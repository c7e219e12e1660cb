// Stand-in for the card-reader SDK's DeviceCommunicationMode, used because the real SDK is not available.
package com.pnsol.sdk.interfaces;

/** How the reader is attached. */
public interface DeviceCommunicationMode {
    int BLUETOOTH = 1;
    int USB = 2;
}

// Stand-in for the NetObjects Fusion component API, which no registry serves.
package com.netobjects.nfc.api;

// onPostPublish makes one; nothing of it is called.
public class DMessageBox
{
}

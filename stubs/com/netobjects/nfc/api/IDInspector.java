// Stand-in for the NetObjects Fusion component API, which no registry serves.
package com.netobjects.nfc.api;

// Only handed in by the host.
public class IDInspector
{
}

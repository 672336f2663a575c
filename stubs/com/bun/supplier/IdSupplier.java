// Stand-in for the MSA device identifier SDK's id source.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}

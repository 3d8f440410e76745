package com.elralio.xaero_border_view.client.map;

public interface WorldBorderProvider {
    WorldBorder getBorder();

    /** Changes when border data is set/cleared — used to refresh Xaero highlight cache. */
    long getVersion();
}

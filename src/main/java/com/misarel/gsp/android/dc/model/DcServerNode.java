package com.misarel.gsp.android.dc.model;

/**
 * The DC server node, read with valueOf from gsp_dc_serverNode.
 */
public enum DcServerNode {
    CN, OVERSEA
}

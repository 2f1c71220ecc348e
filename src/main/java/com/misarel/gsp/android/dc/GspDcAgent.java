/*
 * Keeps the environment, DC server node, unique key, platform and sub-platform that the
 * environment starts with. All fields are final and set only by the constructor.
 */
package com.misarel.gsp.android.dc;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.dc.model.DcServerNode;

/**
 * Holds the DC (data center) settings that the environment starts with.
 */
public class GspDcAgent {
    private final BasicEnvironment environment;
    private final DcServerNode node;
    private final String uniqueKey;
    private final String platform;
    private final String subPlatform;

    /**
     * No value is checked; nulls are stored as given.
     */
    public GspDcAgent(BasicEnvironment environment, DcServerNode node, String uniqueKey, String platform, String subPlatform) {
        this.environment = environment;
        this.node = node;
        this.uniqueKey = uniqueKey;
        this.platform = platform;
        this.subPlatform = subPlatform;
    }
}

/*
 * Holds two int arrays, core and official, filled with fixed defaults by the constructor and
 * replaceable through JSON.
 */
package com.miui.miuibbs.business.configmanager;

/**
 * 用户组配置
 */
public class GroupConfig {
    private int[] core;//核心成员
    private int[] official;//官方账号

    public GroupConfig() {
        initDefault();
    }

    public void initDefault() {
        if ("english".equals("mi_market")) {
            core = new int[]{3, 16, 35, 36, 37, 39, 43, 44, 56, 58, 62, 63, 64, 69, 70,
                    78, 79, 81, 82, 83, 84, 85, 86, 88, 90, 91, 92};
            official = new int[]{1, 2, 38, 53, 55};
        } else {
            core = new int[]{3, 16, 29, 35, 36, 38, 39, 44, 46, 49, 55, 56, 60, 71, 80,
                    81};
            official = new int[]{1, 34, 51, 66, 67, 75, 76};
        }
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this config.
     */
    public int[] getCore() {
        return core;
    }

    public int[] getOfficial() {
        return official;
    }

}

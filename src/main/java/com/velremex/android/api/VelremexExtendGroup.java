package com.velremex.android.api;

import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IChineseComparator;

public class VelremexExtendGroup extends VelremexGroup implements IChineseComparator {
    
    private static final long serialVersionUID = -5938508334632465906L;
    
    /**
     * Uses the same fallback as VelremexGroup, but reads through the getters, so a subclass that
     * overrides them changes the result.
     */
    @Override
    public String getChineseName() {
        String name = "";
        if (!StringUtils.isEmpty(getNaturalname())) {
            name = getNaturalname();
        } else if (!StringUtils.isEmpty(getName())) {
            name = getName();
        }
        return name;
    }
}

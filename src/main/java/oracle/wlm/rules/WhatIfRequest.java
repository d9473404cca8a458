/*
 * Reads a parsed what-if input into two insertion-ordered maps, pool name to size and allocation
 * name to consumer-group number, rounding every setting to an int; the package reads them through
 * the getters.
 */
package oracle.wlm.rules;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.wlm.schemas.whatifinput.WhatIfInput;
import oracle.wlm.schemas.wlmcommon.AllocationType;
import oracle.wlm.schemas.wlmcommon.CGMappingType;
import oracle.wlm.schemas.wlmcommon.SvrPoolSizeType;

/**
 * The allocation a what-if request asks about: server pool sizes and class to consumer-group
 * numbers. What it leaves out stays as it is.
 */
public class WhatIfRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * LinkedHashMap keeps the input order, and a pool named twice keeps its last size.
     */
    private final Map<String, Integer> m_poolSizes = new LinkedHashMap<String, Integer>();
    private final Map<String, Integer> m_pcCgs = new LinkedHashMap<String, Integer>();

    public WhatIfRequest(WhatIfInput input) {
        for (SvrPoolSizeType sp : input.getSvrPoolSize()) {
            // Math.round before the cast, so a setting of 2.5 gives 3 and 2.49 gives 2.
            m_poolSizes.put(sp.getAppliesTo(), (int) Math.round(sp.getAllocation().getSetting()));
        }
        for (CGMappingType cgm : input.getCGMapping()) {
            for (AllocationType alloc : cgm.getAllocation()) {
                // Keyed only by allocation name, so the same name under two mappings keeps the
                // later number.
                m_pcCgs.put(alloc.getName(), (int) Math.round(alloc.getSetting()));
            }
        }
    }

    /**
     * Returns the field itself, so a caller's changes alter the request.
     */
    Map<String, Integer> getPoolSizes() {
        return m_poolSizes;
    }

    Map<String, Integer> getPcCgs() {
        return m_pcCgs;
    }

    public String toString() {
        return "WhatIfRequest(pools " + m_poolSizes + ", consumer groups " + m_pcCgs + ")";
    }
}

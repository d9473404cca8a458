/*
 * Specializes Analysis only in its action-ID prefix and in rendering a what-if output document
 * from the generated class performance and actions.
 */
package oracle.wlm.rulefacts;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import oracle.wlm.schemas.whatifoutput.WhatIfOutput;
import oracle.wlm.util.WLMSchemaHelper.WLMSchemaLocation;
import oracle.wlm.util.WLMSchemaHelper.WLMSchemaType;
import oracle.wlm.util.WLMValidationException;

/**
 * The projected outcome of a requested allocation at an earlier step: each class's projected
 * satisfaction (the PerfInfo) and the actions that reach that allocation (the recommended
 * actions). Action IDs are {@code <timeStamp>#W<request>.<step>.<n>}, the request counted per
 * process, so that they differ from those of recommendations and of other requests.
 */
public class WhatIfOutAnalysis extends Analysis
{
    private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances in the process; as a static field it is not serialized, and it
     * starts again in a new process.
     */
    private static final AtomicInteger s_requests = new AtomicInteger();
    /**
     * Taken at construction, so the first request is 1; as an instance field it is serialized and
     * keeps its value on deserialization.
     */
    private final int m_request = s_requests.incrementAndGet();

    /**
     * @param timeStamp that of the recommendation the request names
     */
    public WhatIfOutAnalysis(int time, Calendar timeStamp, Logger logger, PolicyInfo policyInfo)
    {
        super(time, timeStamp, logger, policyInfo);
    }

    @Override
    String idPrefix()
    {
        // Request 3 yields "W3.", so its action IDs read <timeStamp>#W3.<step>.<n>.
        return "W" + m_request + ".";
    }

    /**
     * The what-if output document: projected satisfaction per class and the actions.
     */
    public String genWhatIfOutput() throws JAXBException, WLMValidationException
    {
        // Fills the time stamp, message bundle, class performance and actions in that order, then
        // hands the object to toXml with the what-if output schema type and location; JAXB and
        // validation failures propagate.
        WhatIfOutput out = new oracle.wlm.schemas.whatifoutput.ObjectFactory().createWhatIfOutput();
        out.setTimeStamp(getTimeStamp());
        out.setResource(MsgPart.BUNDLE);
        out.getPCPerf().addAll(genPCPerfs());
        out.getAction().addAll(genActions());
        return toXml(WLMSchemaType.WHATIF_OUTPUT, WLMSchemaLocation.WHATIF_OUTPUT, out);
    }
}

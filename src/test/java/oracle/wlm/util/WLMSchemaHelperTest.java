/*
 * Checks schema validation and object conversion. The example policy set validates, parses, and
 * validates again after compact output and after writing the object back to XML. A policy set
 * without SysStructure is refused, hand-built metrics with NaN, infinity and a measure-only
 * objective validate, and a what-if time stamp keeps its milliseconds through parsing and
 * printing.
 */
package oracle.wlm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.logging.Logger;

import oracle.wlm.schemas.helpers.PolicySetHelper;
import oracle.wlm.schemas.metrics.PCMetricsType;
import oracle.wlm.schemas.metrics.WLMMetrics;
import oracle.wlm.schemas.policyset.WLMPolicySet;
import oracle.wlm.schemas.whatifinput.WhatIfInput;
import oracle.wlm.schemas.wlmcommon.ObjectFactory;
import oracle.wlm.schemas.wlmcommon.PerfObjectiveType;
import oracle.wlm.schemas.wlmcommon.SysMetricsType;
import oracle.wlm.util.WLMSchemaHelper.WLMSchemaLocation;
import oracle.wlm.util.WLMSchemaHelper.WLMSchemaType;

import org.junit.Test;

public class WLMSchemaHelperTest
{
    private static final Logger s_log = Logger.getLogger("WLMSchemaHelperTest");

    private static String example() throws Exception
    {
        return new String(Files.readAllBytes(Paths.get("example-policyset.xml")),
                          StandardCharsets.UTF_8);
    }

    @Test
    public void examplePolicySetRoundTripsWithoutFormatting() throws Exception
    {
        String ps = example();
        String loc = WLMSchemaLocation.POLICYSET_KEY.value();
        // Validates against the policy set schema location and throws WLMValidationException on
        // failure, which the next test relies on.
        WLMValidator.validate(ps, loc, WLMSchemaType.POLICYSET, s_log);
        WLMPolicySet obj = (WLMPolicySet) WLMSchemaHelper.toObj(WLMSchemaType.POLICYSET, ps);
        // NightTime is a policy of the example; Weekend is not.
        assertTrue(PolicySetHelper.verifyPolicyInPolicySet("NightTime", obj));
        assertFalse(PolicySetHelper.verifyPolicyInPolicySet("Weekend", obj));

        // false turns formatting off, so the output has no whitespace between tags.
        String compact = WLMSchemaHelper.toStringWithFormatOption(WLMSchemaType.POLICYSET, ps, false);
        // (?s) lets . match line breaks, so any > followed by whitespace and then < anywhere in
        // the text fails the check; the compact text serves as the failure message.
        assertFalse(compact, compact.matches("(?s).*>\\s+<.*"));
        WLMValidator.validate(compact, loc, WLMSchemaType.POLICYSET, s_log);
        // The parsed object written back to XML must validate too, not only the text input.
        WLMValidator.validate(WLMSchemaHelper.getXMLNode(WLMSchemaType.POLICYSET, obj), loc,
                              WLMSchemaType.POLICYSET, s_log);
    }

    @Test
    public void missingRequiredElementIsRefused() throws Exception
    {
        // The greedy .* under (?s) removes everything from the first SysStructure start tag to the
        // last closing tag, across lines.
        String ps = example().replaceAll("(?s)<SysStructure .*</SysStructure>", "");
        try
        {
            WLMValidator.validate(ps, WLMSchemaLocation.POLICYSET_KEY.value(),
                                  WLMSchemaType.POLICYSET, s_log);
            // This line is reached only if validation accepted the document, and then the test
            // fails.
            fail("validated without SysStructure");
        }
        catch (WLMValidationException expected)
        {
        }
    }

    /** NaN metrics and a measure-only objective without a value are valid metrics. */
    @Test
    public void metricsWithNaNAndMeasureOnlyValidate() throws Exception
    {
        // The common factory builds the objective and system metrics; the metrics factory builds
        // everything else.
        ObjectFactory cf = new ObjectFactory();
        oracle.wlm.schemas.metrics.ObjectFactory mf = new oracle.wlm.schemas.metrics.ObjectFactory();
        WLMMetrics m = mf.createWLMMetrics();
        m.setInvlStart(Calendar.getInstance());
        m.setInvlStop(Calendar.getInstance());
        m.setCurPolicy("DayTime");
        PCMetricsType pc = mf.createPCMetricsType();
        pc.setName("sales_pc");
        pc.setPSMTrend(mf.createPSMTrendType());
        // The trend gets the values "0" and a period of zero.
        pc.getPSMTrend().setPSMValues("0");
        pc.getPSMTrend().setPSMPeriod(BigInteger.ZERO);
        PerfObjectiveType po = cf.createPerfObjectiveType();
        po.setMode("AvgResp");
        po.setRank("Medium");
        // No setValue call follows, so the objective carries no value.
        po.setMeasureOnly(true);
        pc.setPerfObjective(po);
        pc.setPerfDetail(mf.createPerfDetailType());
        pc.getPerfDetail().setName("sales_pc");
        SysMetricsType sm = cf.createSysMetricsType();
        // roundUpTo6 passes NaN through, so AV is NaN.
        sm.setAV(RoundingHelper.roundUpTo6(Double.NaN));
        sm.setPSM(Double.POSITIVE_INFINITY);
        pc.getPerfDetail().setSM(sm);
        m.getPCMetrics().add(pc);
        // The metrics object is written to XML and validated against the metrics schema.
        WLMValidator.validate(WLMSchemaHelper.getXMLNode(WLMSchemaType.METRICS, m),
                              WLMSchemaLocation.METRICS.value(), WLMSchemaType.METRICS, s_log);
    }

    /** A what-if input names a recommendation by its time stamp to the millisecond. */
    @Test
    public void whatIfTimeStampKeepsMilliseconds() throws Exception
    {
        // The time stamp carries .123 milliseconds and a Z zone.
        String in = "<WhatIfInput xmlns='urn:wlm:whatifinput' TimeStamp='2024-03-01T10:00:00.123Z'/>";
        WLMValidator.validate(in, WLMSchemaLocation.WHATIF_INPUT.value(),
                              WLMSchemaType.WHATIF_INPUT, s_log);
        WhatIfInput w = (WhatIfInput) WLMSchemaHelper.toObj(WLMSchemaType.WHATIF_INPUT, in);
        // The milliseconds survive parsing.
        assertEquals(1709287200123L, w.getTimeStamp().getTimeInMillis());
        // Printing with toString and parsing again keeps the same milliseconds.
        WhatIfInput again = (WhatIfInput) WLMSchemaHelper.toObj(WLMSchemaType.WHATIF_INPUT,
                                WLMSchemaHelper.toString(WLMSchemaType.WHATIF_INPUT, w));
        assertEquals(1709287200123L, again.getTimeStamp().getTimeInMillis());
    }
}

/*
 * Turns the current resource plan and the latest database metrics into rule-engine facts and
 * asserts them into the rules session once per cycle. generateAssertFacts first fills the mapping
 * list from the resource plan, asserts a DbRuntimeData fact stamped with s_TimeStamp, records the
 * metrics start time in UTC, and then fills the per-PC estimate map and the per-slice stat lists
 * before asserting each buffer in turn. The buffers are only ever appended to while filling, so
 * clear() has to run between cycles or facts from earlier cycles would be asserted again alongside
 * the new ones.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbruntime.PCMetrics;
import oracle.cluster.wlm.dbruntime.ResourceSettings;
import oracle.cluster.wlm.dbruntime.RsrcMetrics;
import oracle.cluster.wlm.dbruntime.SPSliceMetrics;
import oracle.cluster.wlm.dbruntime.WLMInternalMetrics;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;
import oracle.wlm.rulefacts.DbRuntimeData;
import oracle.wlm.rulefacts.PcRtEst;
import oracle.wlm.rulefacts.PcToCgMapping;
import oracle.wlm.rulefacts.RawPcResStats;
import oracle.wlm.rulefacts.RawPcSysStats;

public class MetricsFacts extends WLMFacts {

    /**
     * One mapping fact per performance class in the resource plan, in the order the plan lists
     * them.
     */
    private List<PcToCgMapping>  m_PcToCgMappings;

    /**
     * Keyed by PC name, so if the metrics report the same PC name twice in one cycle, the later
     * estimate replaces the earlier one and only one fact per name is asserted.
     */
    private HashMap<String, PcRtEst> m_PcRtEsts; 

    private List<RawPcResStats> m_RawPcResStatses;

    private List<RawPcSysStats> m_RawPcSysStatses;

    // Start timestamp (UTC) of the most recently retrieved metrics.
    Calendar m_metricsTimestamp;

    /**
     * Declared volatile so that a write from one thread is visible to reads from other threads.
     */
    private volatile boolean  m_Cleared = true;
    
    /**
     * All four buffers start empty; they are filled only by generateAssertFacts and emptied only
     * by clear.
     */
    MetricsFacts(DBWLMMediator mediator, 
                 WLMInstanceContext ctxt, 
                 RulesEngineSession ruleSession)
    {
        super (mediator, ctxt, ruleSession);
        m_PcToCgMappings = new ArrayList<PcToCgMapping>();
        m_PcRtEsts = new HashMap<String, PcRtEst>();
        m_RawPcResStatses = new ArrayList<RawPcResStats>();
        m_RawPcSysStatses = new ArrayList<RawPcSysStats>();
    }
    

    @Override
    void generateAssertFacts() {
        // A consumer group value that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException here, before any fact of this cycle has been asserted.
        populatePCToCGMappings(m_DBWLMMediator.getCurrentResourcePlan());
        m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "Retrieved DB Resource Plans from Database.");
          
        // Populate the DbRuntimeData fact with the current RulesEngine internal
        // timestamp. 
        DbRuntimeData dbRtData = m_DBWLMMediator.getDbRuntimeData();
        // The asserted fact wraps the mediator's runtime data together with the current time step
        // rather than asserting the mediator's object directly.
        m_RulesEngineSession.assertFact(new DbRuntimeData(s_TimeStamp, dbRtData));

        // Initialize m_metricsTimestamp from the start timestamp of the metrics.
        m_metricsTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        m_metricsTimestamp.setTime(dbRtData.getWLMMetrics().getStartTimestamp());

        // Fills the PcRtEst map and both raw stat lists from the same metrics snapshot whose start
        // time was just recorded.
        populateDBFacts(dbRtData.getWLMMetrics());
        m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "Retrieved the most recent metrics from Database.");

        // Facts are asserted in a fixed order: mappings, then PC estimates, then resource stats,
        // then system stats.
        for (int i = 0; i  < m_PcToCgMappings.size(); i++) {
            m_RulesEngineSession.assertFact(m_PcToCgMappings.get(i));
            m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE, 
                            "Asserted the PctoCgMapping fact: ",
                            m_PcToCgMappings.get(i).toString());
        }

        m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE, 
                        "Successfully asserted " + m_PcToCgMappings.size() +
                        " PcToCgMapping facts.");

        // The values view of a HashMap has no defined order, so PcRtEst facts may be asserted in a
        // different order from one cycle to the next.
        Collection<PcRtEst> pcRts = m_PcRtEsts.values();
        Iterator<PcRtEst>  iterPcRt = pcRts.iterator();
        
        while (iterPcRt.hasNext()) {
            PcRtEst pcRtEstFact = iterPcRt.next();
            m_RulesEngineSession.assertFact(pcRtEstFact);
            m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE, 
                            "Asserted the local PcRtEst fact: ",
                            pcRtEstFact.toString());
        }

        m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE, 
                        "Successfully asserted " + pcRts.size() +
                        " PcRtEst local facts.");

        for (int i = 0; i  < m_RawPcResStatses.size(); i++) {
            m_RulesEngineSession.assertFact(m_RawPcResStatses.get(i));
            m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE, 
                            "Asserted the RawPcResStats fact: ",
                            m_RawPcResStatses.get(i).toString());
        }

        m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE, 
                        "Successfully asserted " + m_RawPcResStatses.size() +
                        " RawPcResStats facts.");

        for (int i = 0; i  < m_RawPcSysStatses.size(); i++) {
            m_RulesEngineSession.assertFact(m_RawPcSysStatses.get(i));
            m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE, 
                            "Asserted the RawPcSysStats fact: ",
                            m_RawPcSysStatses.get(i).toString());
        }  
        
        m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE, 
                        "Successfully asserted " + m_RawPcSysStatses.size() +
                        " RawPcSysStats facts.");
 
    }

    /** Retrieve the start timestamp (UTC) of the most recently retrieved metrics.
     */
    public Calendar getMetricsTimestamp() {
        // Returns the stored Calendar itself, not a copy; it is null until generateAssertFacts has
        // run at least once.
        return m_metricsTimestamp;
    }


    /** Clear all the fact buffers maintained by MetricsFacts class
     */
    @Override
    void clear() {
        // Emptying every buffer is what keeps the next generateAssertFacts from asserting this
        // cycle's facts a second time.
        m_PcToCgMappings.clear();   
        m_PcRtEsts.clear();  
        m_RawPcResStatses.clear();
        m_RawPcSysStatses.clear();
        
        m_Cleared = true;

        m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE, "Cleared all of the fact buffers.");
    }


    /* Populate the MetricsFact buffers with the PC->CG mapping facts of the
     * given resource settings.
     */
    private void populatePCToCGMappings (ResourceSettings rscSetting){
        // For each PC the plan's consumer group is read as a string and stored as an int, so a
        // plan with PCs A and B mapped to "1" and "2" yields two facts, (A, 1) and (B, 2), both
        // stamped with s_TimeStamp.
        List<String> pcs = rscSetting.getPerformanceClasses();
        Iterator<String>  iter = pcs.iterator();
        
        while (iter.hasNext()) {
            String pcName = iter.next();
            String cgNumStr = rscSetting.getMappingConsumerGroup(pcName);
            int cgNum = Integer.parseInt(cgNumStr);
            m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE, 
                            "Adding PC to CG mapping <" +
                            "PC: " + pcName + ">" +
                            " <CG Num: " + cgNum + ">");

            PcToCgMapping mapping = new PcToCgMapping (pcName, cgNum, 
                                                       s_TimeStamp);
            m_PcToCgMappings.add(mapping);
        }
    }

 

    /** Populate the individual DB metric facts like PcRtEst, RawPcResStats,
     *  RawPcSysStats.
     */
    private void populateDBFacts (WLMInternalMetrics wlmMetrics) {
        m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                        "Processing PCMetrics for system <"
                        + wlmMetrics.getSystemName()
                        + ">. PCMetrics are <"
                        + wlmMetrics.toString()
                        + ">");
        for (PCMetrics pcm : wlmMetrics.getPCMetrics()) {
            String pcName = pcm.getPCName();
            m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                            "Processing SPSliceMetrics for PCMetrics <"
                            + pcm.toString()
                            + ">");
            // One estimate per PC is built from the PC-level aggregate values, separate from the
            // per-slice facts below.
            PcRtEst fact = new PcRtEst(pcName, pcm.getAllSpAvgValue(), 
                                       pcm.getAllSpReqRateSucc(), s_TimeStamp);

            // Replaces any earlier estimate for the same PC name.
            m_PcRtEsts.put(pcName, fact);

            for (SPSliceMetrics slice : pcm.getSPSlices()) {
                String spName = slice.getSPName();
                String sliceName = slice.getSPSliceName();
                m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                                "Processing SPSliceMetrics <"
                                + slice.toString()
                                + ">");
                // Each slice yields one system stats fact, and each resource metric in it yields
                // one resource stats fact; a PC with 2 slices of 3 resources each adds 1 PcRtEst,
                // 2 RawPcSysStats and 6 RawPcResStats.
                RawPcSysStats sysStats = new RawPcSysStats(pcName, spName, 
                                                           sliceName, slice.getReqRateSuccess(), 
                                                           slice.getRespTime(), slice.getActiveTime(),
                                                           s_TimeStamp, slice.getReqRateOther());
                m_RawPcSysStatses.add(sysStats);
                for (RsrcMetrics rsrc: slice.getRsrcMetrics()) {
                    RawPcResStats stats = new RawPcResStats(pcName, spName, 
                                                            sliceName, rsrc.getRsrcName(), 
                                                            rsrc.getWait(),
                                                            rsrc.getUsage(),
                                                            s_TimeStamp);
                    
                    m_RawPcResStatses.add(stats);
                }
            }
        }
    }
    
}

package oracle.cluster.wlm.dbruntime;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.LogHelper;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.servicemgmt.SubObservable;
import oracle.cluster.wlm.util.TestHookLocation;
import oracle.wlm.rulefacts.DbInstConf;
import oracle.wlm.rulefacts.DbRuntimeData;
import oracle.wlm.rulefacts.DbrDBInfo;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.rulefacts.TopologySnapshot;

/**
 * Metrics collection module of Database Runtime, it contains:
 *   1. Historical metrics data (both raw data and smoothed data);
 *   2. Various operations on these metrics data.
 */
public class MetricsCollectionModule implements Runnable
{
  private DBRuntime m_DBRuntime;
  private static double s_WEIGHT = 0.25;
  private List<WLMInternalMetrics> m_SmoothMetricsHistory;
  private List<WLMInternalMetrics> m_RawMetricsHistory;
  private AtomicReference<DbRuntimeData> m_dbrtData;
  // previous topology snapshot, updated in run() method
  private TopologySnapshot m_prevTopSnapshot;

  private SliceCpuKnobData m_SliceCpuKnobData;

  // a set of slices that are not currently missing data
  private Set<String> m_lastGoodSlices;

  private static final long MS_IN_AN_HOUR = 3600000;                 // Number of milli-seconds in an hour
  private static final long MS_IN_A_MIN = 60000;
  private static final int PSM_TREND_SAMPLES = 60; 
  private static final double STOP_SMOOTHING_THRESHOLD = 0.1;

  /**
   * WLMLogger loggerObj used for logging messages.
   */
  private final WLMLogger m_DBWLMLogger;

  /**
   * Pending slice CPU allocation for one server pool, passed from updateSpSliceCpus to the
   * collection thread.
   */
  class SliceCpuKnobData
  {
    String sliceCpuKnobSp;
    Map<String,Integer> sliceCpuKnobCnts;

    SliceCpuKnobData(String spName, Map<String,Integer> sliceCpus)
    {
      assert (spName != null);
      assert (sliceCpus != null);
      sliceCpuKnobSp = spName;
      sliceCpuKnobCnts = sliceCpus;
    }

    String getSliceCpuKnobSp()
    {
      return sliceCpuKnobSp;
    }

    Map<String,Integer> getSliceCpuKnobCnts()
    {
      return sliceCpuKnobCnts;
    }

    boolean isKnobDataEmpty()
    {
      // Empty only when both the pool name is "" and the map has no entries. This matches the
      // reset state used by the constructor and getSpSliceCpus.
      if (sliceCpuKnobSp.equals("") && (sliceCpuKnobCnts.size() == 0)) {
        return true;
      }

      return false;
    }
  }

  private SubObservable m_MetricsObservable = null;

  private final WLMInstanceContext m_DBWLMInstanceContext;
  private Date m_PrevEndTimestamp;
  private volatile PCNegativePSMTimestamp m_NegPsmTimestampMap = null;

  /**
   * Leaves the logger, context and histories null, so only methods that do not use them can be
   * called.
   */
  MetricsCollectionModule()
  {
    m_DBWLMLogger = null;
    m_DBWLMInstanceContext = null;
  }

  MetricsCollectionModule(
    DBRuntime dbRuntime, WLMInstanceContext ctx)
  {
    m_DBRuntime = dbRuntime;
    m_MetricsObservable = new SubObservable();

    m_SmoothMetricsHistory = new ArrayList<WLMInternalMetrics>();
    m_RawMetricsHistory = new ArrayList<WLMInternalMetrics>();

    m_dbrtData = new AtomicReference<DbRuntimeData>();

    m_SliceCpuKnobData =
      new SliceCpuKnobData("", new HashMap<String, Integer>());

    m_DBWLMInstanceContext = ctx;
    
    m_DBWLMLogger = m_DBWLMInstanceContext.getLogger();
  }

  synchronized void genSampleMetrics()
  {
    PolicyInfo policyInfo = m_DBRuntime.getPolicyInfo();
    Set<String> pcNames = policyInfo.getPCNames();

    // Create an empty metrics first
    Date curTime = new Date();
    WLMInternalMetrics sampleMetrics =
      new WLMInternalMetrics("", curTime, curTime, 
                             new WLMPartialMetrics(pcNames));

    // PSMs are calculated
    sampleMetrics.calculatePSMsForPCs(policyInfo.getPerfObjectives());
    // The same object is placed in both histories. A copy is published with snapshot version -1
    // and no DB info.
    m_SmoothMetricsHistory.add(sampleMetrics);
    m_RawMetricsHistory.add(sampleMetrics);

    // Initial snapshot version number
    long spVersion = -1L;

    WLMInternalMetrics sampleMetricsCopy = new WLMInternalMetrics(sampleMetrics);

    // No DB info yet
    DbRuntimeData dbrtDataFirst =
      new DbRuntimeData(sampleMetricsCopy, spVersion, new HashSet<DbrDBInfo>());
    m_dbrtData.set(dbrtDataFirst);
  }

  /**
   * Get the history of metrics data from startTime to endTime.
   *
   * @param startTime start timestamp.
   * @param endTime end timestamp.
   * @return A {@code List<WLMInternalMetrics>} object containing
   * the WLMInternalMetrics objects satisfying the constraints.
   */
  synchronized List<WLMInternalMetrics>
  getMetrics(Date startTime, Date endTime)
  {
    if (startTime.getTime() > endTime.getTime())
    {
      throw new WLMUncheckedInternalErrorException("Wlmf-3016");
    }

    // This is the data to be returned.
    List<WLMInternalMetrics> smoothMetrics = new ArrayList<WLMInternalMetrics>();

    for (WLMInternalMetrics metrics : m_SmoothMetricsHistory)
    {
      long t = metrics.getEndTimestamp().getTime();
      // Selects entries whose end time lies in (startTime, endTime]. The break relies on the
      // history being in end-time order.
      if (startTime.getTime() < t && t <= endTime.getTime())
      { smoothMetrics.add(metrics); }

      if (t > endTime.getTime())
      { break; }
    }

    // If there is no metrics found in the specified range...
    //
    if ((smoothMetrics.size() == 0))
    {
      Date curTime = new Date();

      // Create a new empty metrics and add it to smoothMetrics.
      // validate startTime and endTime
      //
      if (startTime.compareTo(curTime) > 0)
      { startTime = curTime; }

      if (endTime.compareTo(curTime) > 0)
      { endTime = curTime; }

      PolicyInfo policyInfo = m_DBRuntime.getPolicyInfo();
      Set<String> pcNames = policyInfo.getPCNames();
      WLMInternalMetrics metrics =
        new WLMInternalMetrics("", startTime, endTime,
                               new WLMPartialMetrics(pcNames));
      metrics.calculatePSMsForPCs(policyInfo.getPerfObjectives());

      // PSMs are calculated here
      smoothMetrics.add(metrics);
    }
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                      "\nGot the smoothed metrics:  from " + startTime.toString() +
                      " to " + endTime.toString());
    // The list is read-only, but its elements are the history's own objects.
    return Collections.unmodifiableList(smoothMetrics);
  }
  
  /**
   * Get the latest metrics data from MetricsCollectionModule.
   *
   * @return A {@code WLMInternalMetrics} object containing the
   * latest metrics data
   */
  synchronized WLMInternalMetrics getCurrentMetrics()
  {
    WLMInternalMetrics metrics = null;
    int smHistSize = m_SmoothMetricsHistory.size();
    int loc = 0;
    // Only the newest PSM_TREND_SAMPLES entries are scanned. Example: 75 entries give loc 15 and
    // smHistSize 60, and num runs 0..59 over entries 15..74.
    if (smHistSize > PSM_TREND_SAMPLES) {
       loc = smHistSize - PSM_TREND_SAMPLES;
       smHistSize = PSM_TREND_SAMPLES;
    }
    Map<String, Integer> PsmPeriodCnt = new HashMap<String, Integer>();
    Map<String, BitSet> NegPsmBit = new HashMap<String, BitSet>();
    Map<String, BitSet> NaNPsmBit = new HashMap<String, BitSet>();
    for (int num=0; loc < m_SmoothMetricsHistory.size(); loc++, num++) {
       metrics = m_SmoothMetricsHistory.get(loc);
       for (PCMetrics pcMetrics : metrics.getPCMetrics())
       {
          String pcName = pcMetrics.getPCName();
          if (PsmPeriodCnt.get(pcName) == null) {
             // Each PC starts with the full window count, and one is subtracted per NaN PSM, so
             // the period is the number of usable samples. A PC first seen partway through the
             // window still starts at the full count.
             PsmPeriodCnt.put(pcName, smHistSize);
             NegPsmBit.put(pcName, new BitSet(smHistSize));
             NaNPsmBit.put(pcName, new BitSet(smHistSize));
          }
          double psm = pcMetrics.getPSM();
          if (psm < 0) {
             NegPsmBit.get(pcName).set(num);
          }
          if (Double.isNaN(psm)) {
             int cnt = PsmPeriodCnt.get(pcName).intValue();
             PsmPeriodCnt.put(pcName, (cnt - 1));
             NaNPsmBit.get(pcName).set(num);
          }
       }
    }

    for (Map.Entry<String, BitSet> vec : NegPsmBit.entrySet()) {
       String pc = vec.getKey();
       m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER,
                         "Calculated the NegPSM for pcName = " + pc + ", Total-Samples =  " + smHistSize +
                         ", Negative-PSM-Loc = " + vec.getValue() + ", NaN-PSM-Loc = " + NaNPsmBit.get(pc));
    }

    // Update PSMPeriod value for all the PCs
    WLMInternalMetrics curMetrics = new WLMInternalMetrics(metrics);
    for (PCMetrics pcMetrics : curMetrics.getPCMetrics())
    {
       String pcName = pcMetrics.getPCName();
       int cnt = PsmPeriodCnt.get(pcName).intValue();
       pcMetrics.setPSMPeriod(cnt);
       BitSet NegPsmBits = NegPsmBit.get(pcName);
       BitSet NaNPsmBits = NaNPsmBit.get(pcName);
       String PsmHex = calcPSMValues(NegPsmBits, NaNPsmBits, smHistSize);
       pcMetrics.setPSMValues(PsmHex);
       m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER,
                         "Set the PSM values for pcName = " + pcName + ", PSMPeriod =  " + cnt + ", PSMValues = " + PsmHex);
    }

    // Calculated PSMs are returned here
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE, 
                      "\nGot the most recent smoothed metrics: ");
    return curMetrics;
  }

  /**
   * Calcuate PSMValues from PSM Sequence Information.
   * Check for the Bit at Location X, if it's set then the PSM Value is Negative, if the bit at Location X is not set, then the PSM Value is Positive.
   * Samples whose PSM is NaN are skipped.
   *
   * @param NegPsmBits contains the locations where the PSM values are negative.
   * @param NaNPsmBits contains the locations where the PSM values are NaN.
   * @param smHistSize the number of PSM samples used to compute the trend.
   * @return the negative PSM bit sequence as a hexadecimal string
   */
  static String calcPSMValues(BitSet NegPsmBits, BitSet NaNPsmBits, int smHistSize)
  {
    // Builds one character per non-NaN sample, so the string length equals the PSM period computed
    // for the same PC in getCurrentMetrics.
    StringBuilder PsmBinary = new StringBuilder();
    for (int i = 0; i < smHistSize; i++) {
       if ( !NaNPsmBits.get(i) )
          PsmBinary.append(NegPsmBits.get(i)?"1":"0");
    }
    // Happens when smHistSize is 0 or every sample was NaN.
    if (PsmBinary.length() == 0) return "0";
    // Bits are read oldest sample first, so the oldest sample becomes the most significant bit.
    // Example: 5 samples, negative at 0 and 3, NaN at 1 gives "1010", which is 10, returned as
    // "a". Leading zeros are dropped in the hex form. At most 60 bits are built, so the value
    // always fits in a positive long.
    return Long.toHexString(Long.valueOf(PsmBinary.toString(), 2));
  }

  /**
   * Store the aggregated metrics to the historical data cache.
   * A timestamp tag is added to this particular data storage for further
   * processing.
   * This function is called in the run() method.
   * Some old timestamped data entries will be removed from the cache
   * after the storing operation.
   *
   * @param aggMetrics the metrics to be stored.
   * @param st start timestamp of the metrics to be stored.
   * @param et end timestamp of the metrics to be stored.
   */
  private void addMetricsToRawHist(
    WLMPartialMetrics aggMetrics, Date st, Date et)
  {
    // Then the aggregated metrics data is added to the historical
    // cache
    WLMInternalMetrics aggMetricsRaw = new WLMInternalMetrics(" ", st, et, aggMetrics);
    m_RawMetricsHistory.add(aggMetricsRaw);

    if (m_DBWLMLogger.isLoggable(WLMLogger.WLMLogLevel.FINEST))
    {
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,"Added the aggregated metrics to the raw historical cache\n"
                        +LogHelper.logObj(aggMetricsRaw));
    }

    // Remove the old data from the cache, more than one hour will
    // cause the deletion.
    while ((m_RawMetricsHistory.get(m_RawMetricsHistory.size() - 1).
            getStartTimestamp().getTime() - m_RawMetricsHistory.get(0).
            getStartTimestamp().getTime()) > MS_IN_AN_HOUR)
    {
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,"Expiring time entries for raw metrics more than an hour old");
      m_RawMetricsHistory.remove(0);
    }
  }

  /**
   * Get the latest aggregated data and then smooth it using a sequential
   * based previous result with latest result formula.
   */
  private synchronized WLMInternalMetrics smoothRawMetricsData()
  {
    //Get the latest metrics from the raw metrics historical cache
    int metricsIndex = m_RawMetricsHistory.size() - 1;
    WLMInternalMetrics wlmSmoothMetrics = new WLMInternalMetrics(m_RawMetricsHistory.get(metricsIndex));

    // Exponential smoothing
    int smHistSize = m_SmoothMetricsHistory.size();
    // The first smoothed entry has nothing to smooth against, so it is stored as aggregated.
    if (smHistSize != 0)
    {
      // Slice ids reported in this round. Slices with a problem gathering
      // metrics are collected separately and are not smoothed in the next round.
      Set<String> reportingSlices = new HashSet<String>();
      Set<String> problemSlices = new HashSet<String>();

      // Iterate through all the PC metrics
      List<PCMetrics> pcMetricsList = wlmSmoothMetrics.getPCMetrics();
      for (int i = 0; i < pcMetricsList.size(); i++)
      {
        PCMetrics pcMetrics = pcMetricsList.get(i);
        // The previous smoothed values always come from the newest entry in the smoothed history.
        PCMetrics prevPCMetrics =
          getprevPCMetrics(m_SmoothMetricsHistory.get(smHistSize - 1), pcMetrics.getPCName());
        List<SPSliceMetrics> sliceList = pcMetrics.getSPSlices();

        // Iterate through all the slices of this PC
        for (int j = 0; j < sliceList.size(); j++)
        {
          SPSliceMetrics curSliceMetrics = sliceList.get(j);

          // Check this slicemetrics
          reportingSlices.add(curSliceMetrics.getSliceId());
          // Problem slices are still collected, so they are left out of m_lastGoodSlices and are
          // not smoothed next round.
          if (!checkSPSliceMetrics(curSliceMetrics))
          { problemSlices.add(curSliceMetrics.getSliceId()); }

          // Only slices without problems in the last round are smoothed
          if (m_lastGoodSlices.contains(curSliceMetrics.getSliceId()))
          {
            SPSliceMetrics prevSliceMetrics =
              getprevSliceMetrics(prevPCMetrics, curSliceMetrics.getSliceId());
            // getSmoothWeight re-reads the property for every smoothed slice, so a changed system
            // property takes effect on the next slice.
            smoothSPSliceMetrics(curSliceMetrics, prevSliceMetrics, getSmoothWeight());
          }

          // If the arrival rate for this SP slice is lower than the
          // threshold, we report zero to avoid unreliability.
          if ((curSliceMetrics.getReqRateSuccess() +
               curSliceMetrics.getReqRateOther()) < STOP_SMOOTHING_THRESHOLD)
          {
            sliceList.set(j, curSliceMetrics.copyZeroArrivals());
          } // set zero
        }
      }

      // the set of slices are determined
      reportingSlices.removeAll(problemSlices);
      // Read by the next call of this method, which runs from the collection thread.
      m_lastGoodSlices = Collections.unmodifiableSet(reportingSlices);
      reportingSlices = null; // clear up this temporary variable

    }
    // m_lastGoodSlices must have been set by initMonitorTaskVars before the first round. It is
    // read here and above without a null check.
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,"The current set of server pool slices "
                      + m_lastGoodSlices + " do not have any metrics problem");

    // We need to calculate the PSMs and add the PSMs to the data cache again.
    wlmSmoothMetrics.calculatePSMsForPCs(m_DBRuntime.getPolicyInfo().getPerfObjectives());
    updateNegPSMTimestamps(wlmSmoothMetrics);

    //At this moment, the smoothed metric should be put into the historical cache
    m_SmoothMetricsHistory.add(wlmSmoothMetrics);
        
    if (m_DBWLMLogger.isLoggable(WLMLogger.WLMLogLevel.FINEST))
    {
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,"Stored the aggregated and smoothed metrics to the historical data cache\n"
                        +LogHelper.logObj(wlmSmoothMetrics));
    }

    WLMInternalMetrics curMetrics = new WLMInternalMetrics(wlmSmoothMetrics);
    Map svrPoolConn = new HashMap<String,Integer>();
    List<PCMetrics> pcMetricsList = wlmSmoothMetrics.getPCMetrics();

    for (int i = 0; i < pcMetricsList.size(); i++)
    {
      PCMetrics pcMetrics = pcMetricsList.get(i);
      List<SPSliceMetrics> sliceList = pcMetrics.getSPSlices();
      for (int j = 0; j < sliceList.size(); j++)
      {
        SPSliceMetrics slice = sliceList.get(j);
        String name = slice.getSPName();
        // Only the first slice seen for each server pool name sets that pool's observer count.
        if (svrPoolConn.get(name) == null) {
           svrPoolConn.put(name, slice.getNumPCObservers());
        }
      }
    }

    // Observers are notified before old entries are expired, while the new entry is already in the
    // history.
    MetricsEventData metricsEvent = new MetricsEventData(wlmSmoothMetrics.getStartTimestamp());
    metricsEvent.setSvrPoolConn(svrPoolConn);

    m_MetricsObservable.setChanged();
    m_MetricsObservable.notifyObservers(metricsEvent);
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER,"DBRuntime sent a new metrics event " + metricsEvent);

    // Remove the old data from the cache, more than one hour will cause the deletion
    while ((m_SmoothMetricsHistory.get(m_SmoothMetricsHistory.size() - 1).getStartTimestamp().getTime() -
            m_SmoothMetricsHistory.get(0).getStartTimestamp().getTime()) > MS_IN_AN_HOUR)
    {
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE, "Expiring time entries for smoothed metrics more than an hour old");
      m_SmoothMetricsHistory.remove(0);
    }

    return curMetrics;
  }

  /**
   * Returns null when the PC is not present in the given metrics.
   */
  private PCMetrics getprevPCMetrics(
    WLMInternalMetrics wlmMetrics, String perfClassName)
  {
    PCMetrics prevPCMetrics = null;

    List<PCMetrics> PCMetricsList = wlmMetrics.getPCMetrics();
    for (int j = 0; j < PCMetricsList.size(); j++)
    {
      PCMetrics nextPCMetrics = PCMetricsList.get(j);
      if (nextPCMetrics.getPCName().equals(perfClassName))
      {
        prevPCMetrics = nextPCMetrics;
        break;
      }
    }

    return prevPCMetrics;
  }

  private SPSliceMetrics getprevSliceMetrics(
    PCMetrics pcMetrics, String sliceId)
  {
    SPSliceMetrics prevSliceMetrics = null;

    List<SPSliceMetrics> sliceList = pcMetrics.getSPSlices();
    for (int k = 0; k < sliceList.size(); k++)
    {
      SPSliceMetrics nextSliceMetrics = sliceList.get(k);
      if (nextSliceMetrics.getSliceId().equals(sliceId))
      {
        prevSliceMetrics = nextSliceMetrics;
        break;
      }
    }

    return prevSliceMetrics;
  }

  /**
   * Returns false on any NaN. A zero success rate stops the check early and counts as good,
   * because the aggregation sets NaN times for such slices. The inner break only leaves the
   * resource loop, and good stays false.
   */
  boolean checkSPSliceMetrics(SPSliceMetrics sliceMetrics)
  {
    boolean good=true;

    // start checking each field against bad value
    do {
      if (Double.isNaN(sliceMetrics.getReqRateSuccess()))
      { good = false; break; }
      if (sliceMetrics.getReqRateSuccess()==0)
      { break; }
      if (Double.isNaN(sliceMetrics.getRespTime()) ||
          Double.isNaN(sliceMetrics.getActiveTime()))
      { good=false; break; }
      List<RsrcMetrics> RsrcMetricsList = sliceMetrics.getRsrcMetrics();
      for (RsrcMetrics rsrc : RsrcMetricsList)
      {
        if (Double.isNaN(rsrc.getUsage()) ||
            Double.isNaN(rsrc.getWait()))
        { good = false; break; }
      }
    } while(false);

    return good;
  }

  private double getSmoothWeight()
  {
    // Default weight 0.25 for exponential smoothing of metrics
    s_WEIGHT =  0.25;
    // Get the smoothing weight number from a system property or the property file
    try
    {
       BigDecimal wt;
       // A system property overrides the properties file. A missing or unparsable value is logged
       // and leaves the 0.25 default. The result is stored in a static field that is shared by all
       // instances.
       if (System.getProperty("oracle.wlm.metrics.smoothing") == null) {
          // Get from dbruntime.properties
          wt = new BigDecimal(DBRuntimeProperties.getInstance().getProperty("oracle.wlm.metrics.smoothing"));
       } else {
          wt = new BigDecimal(System.getProperty("oracle.wlm.metrics.smoothing"));
       }
       m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,"value of smoothing property is "+wt);
       s_WEIGHT = wt.doubleValue();
    }
    catch(Exception e)
    {
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING,
                        "The DBWLM DBRuntime Properties cannot be read",e);
    }
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.INFO,"The DBWLM DBRuntime smoothing parameter is "+s_WEIGHT);
    return s_WEIGHT;
  }

  /**
   * Smoothing (averaging) for metrics which a single sequence
   * of call results.
   *
   * @param weight Weight constant in [0,1] for the exponential
   *               smoothing.
   * @param raw    The new metric value.
   * @param oldSmoothed The stored smoothed metric value.
   * @return The smoothed metric value.
   */
  private double basicSmooth(double weight, double raw, double oldSmoothed)
  {
      // Example: weight 0.25, raw 8, oldSmoothed 4 gives 0.25*8 + 0.75*4 = 5.
      return weight * raw + (1 - weight) * oldSmoothed;
  }

  /**
   * Smoothing (averaging) for metrics which uses weighted averaging
   * for multiple sequences of call results.
   *
   * @param weight Weight constant in [0,1] for the exponential
   *               smoothing.
   * @param raw    New metric value
   * @param newRate Rate of newly arrived calls.
   * @param oldSmoothedRate Rate of previously arrived calls.
   * @param oldSmoothed Old smoothed metric value.
   * @return The smoothed metric value.
   */
  private double perCallSmooth(
    double weight, double newRate, double raw, double oldSmoothedRate,
    double oldSmoothed)
  {
    // With no new calls the old value is kept. With no old rate, only the new sample counts. This
    // also keeps both denominators above zero.
    if (newRate == 0)
    {
      //oldsmoothed is returned in case of zero as newRate;
      return oldSmoothed;
    }

    // First cycle
    if (oldSmoothedRate == 0)
    {
      return raw;
    }

    // Weighted average
    return basicSmooth(weight, newRate * raw, oldSmoothedRate * oldSmoothed) /
      basicSmooth(weight, newRate, oldSmoothedRate);
  }

  // Smooth current SPSliceMetrics with previous smoothed result of SPSliceMetrics.
  void smoothSPSliceMetrics(
    SPSliceMetrics curSliceMetrics, SPSliceMetrics prevSliceMetrics,
    double smoothWeight)
  {
    // All rate lumped together to make it O(1)
    double newRate = curSliceMetrics.getReqRateSuccess();
    // newRate is read before setReqRateSuccess overwrites it, so the per-call smoothing below and
    // in smoothRsrcMetrics weights by the raw, unsmoothed rate.
    double oldSmoothedRate = prevSliceMetrics.getReqRateSuccess();

    curSliceMetrics.setReqRateSuccess(
      basicSmooth(smoothWeight, newRate, oldSmoothedRate));
    curSliceMetrics.setReqRateOther(
      basicSmooth(smoothWeight, curSliceMetrics.getReqRateOther(),
                  prevSliceMetrics.getReqRateOther()));
    curSliceMetrics.setRespTime(
      perCallSmooth(smoothWeight, newRate, curSliceMetrics.getRespTime(),
                    oldSmoothedRate, prevSliceMetrics.getRespTime()));
    curSliceMetrics.setActiveTime(
      perCallSmooth(smoothWeight, newRate, curSliceMetrics.getActiveTime(), 
                    oldSmoothedRate, prevSliceMetrics.getActiveTime()));
    smoothRsrcMetrics(curSliceMetrics, prevSliceMetrics, newRate,
                      smoothWeight);
  }

  private void smoothRsrcMetrics(
    SPSliceMetrics curSliceMetrics, SPSliceMetrics prevSliceMetrics,
    double newRate, double smoothWeight)
  {
    RsrcMetrics prevRsrcMetrics;
    List<RsrcMetrics> RsrcMetricsList = curSliceMetrics.getRsrcMetrics();
    for (int i = 0; i < RsrcMetricsList.size(); i++)
    {
      RsrcMetrics rsrcMetrics = RsrcMetricsList.get(i);
      // Returns null if the previous slice had no resource with this name.
      prevRsrcMetrics = getprevRsrcMetrics(
        prevSliceMetrics.getRsrcMetrics(), rsrcMetrics.getRsrcName());

      // Uses the previous smoothed success rate of the slice, the same rate used for response and
      // active time.
      double oldSmoothedRate = prevSliceMetrics.getReqRateSuccess();
      rsrcMetrics.setUsage(
        perCallSmooth(smoothWeight, newRate, rsrcMetrics.getUsage(),
                      oldSmoothedRate, prevRsrcMetrics.getUsage()));
      rsrcMetrics.setWait(
        perCallSmooth(smoothWeight, newRate, rsrcMetrics.getWait(), 
                      oldSmoothedRate, prevRsrcMetrics.getWait()));
    }
  }

  private RsrcMetrics getprevRsrcMetrics(
    List<RsrcMetrics> rsrcMetricsList, String resourceName)
  {
    RsrcMetrics prevRsrcMetrics = null;
    RsrcMetrics nextRsrcMetrics;

    for (int k = 0; k < rsrcMetricsList.size(); k++)
    {
      nextRsrcMetrics = rsrcMetricsList.get(k);
      if (nextRsrcMetrics.getRsrcName().equals(resourceName))
      {
        prevRsrcMetrics = nextRsrcMetrics;
        break;
      }
    }
    return prevRsrcMetrics;
  }

  /**
   * Aggregate the intermediate metrics got from SPs to the global/system-level
   * metrics. The aggregation is done to the PC types.
   *
   * @param intermediateMetrics the metrics list to be aggregated.
   * @return WLMMetrics the aggregated metrics.
   */
  WLMPartialMetrics aggregateIntermediateMetrics(
    List<WLMPartialMetrics> intermediateMetrics)
  {
    WLMPartialMetrics wlmMetrics = new WLMPartialMetrics();

    for (WLMPartialMetrics nextWlmMetrics : intermediateMetrics)
    {
      for (PCMetrics pcMetrics : nextWlmMetrics.getPCMetrics())
      {
        PCMetrics existingPCMetrics =
          getExistingPCMetrics(wlmMetrics, pcMetrics.getPCName());

        for (SPSliceMetrics slice : pcMetrics.getSPSlices())
        {
          SPSliceMetrics existingSlice =
            getExistingSlice(existingPCMetrics, slice);

          aggregateIntermediateMetrics(existingSlice, slice);
          // The counter is bumped even when the partial had zero arrivals and was not merged, so
          // it counts every reporting partial.
          existingSlice.setNumPCObservers(existingSlice.getNumPCObservers() + 1);
        }
      }
    }

    // Compute the correct response and active times from the
    // sums that made up the aggregated measurements.
    for (PCMetrics pcMetrics : wlmMetrics.getPCMetrics())
    {
      for (SPSliceMetrics slice : pcMetrics.getSPSlices())
      {
        if (slice.getReqRateSuccess() != 0.0)
        {
          // Turns the rate-weighted sums into a mean, scaled down by 1,000,000. Example: rates 2
          // and 3 with response times 10 and 20 sum to 80 at rate 5, giving 80 / 5 / 1,000,000 =
          // 0.000016.
          slice.setRespTime(slice.getRespTime() /
                            (slice.getReqRateSuccess() * 1000000.0));
          slice.setActiveTime(slice.getActiveTime() /
                              (slice.getReqRateSuccess() * 1000000.0));
        }
        else
        {
          // Zero-arrivals
          slice.setRespTime(Double.NaN);
          slice.setActiveTime(Double.NaN);
        }

        for(RsrcMetrics rsrc : slice.getRsrcMetrics())
        {
          if (slice.getReqRateSuccess() != 0.0)
          {
            rsrc.setUsage(rsrc.getUsage() /
                         (slice.getReqRateSuccess() * 1000000.0));
            rsrc.setWait(rsrc.getWait() /
                        (slice.getReqRateSuccess() * 1000000.0));
          }
          else
          {
            // Zero-arrivals
            rsrc.setUsage(Double.NaN);
            rsrc.setWait(Double.NaN);
          }
        }
      }
    }

    return wlmMetrics;
  }

  /**
   * Find PCMetrics object specified by the perfClassName argument
   * from wlmMetrics. If existingPCMetrics is not found, a new
   * PCMetrics object will be created and added to wlmMetrics.
   * @param wlmMetrics metrics to search
   * @param perfClassName performance class name
   */
  private PCMetrics getExistingPCMetrics(
    WLMPartialMetrics wlmMetrics, String perfClassName)
  {
    PCMetrics nextExistingPCMetrics;
    PCMetrics existingPCMetrics = null;

    List<PCMetrics> existingPCMetricsList = wlmMetrics.getPCMetrics();
    for (int j = 0; j < existingPCMetricsList.size(); j++)
    {
      nextExistingPCMetrics = existingPCMetricsList.get(j);
      if (nextExistingPCMetrics.getPCName().equals(perfClassName))
      {
        existingPCMetrics = nextExistingPCMetrics;
        break;
      }
    }
    if (existingPCMetrics == null)
    {
      existingPCMetrics = new PCMetrics(perfClassName);
      existingPCMetricsList.add(existingPCMetrics);
    }
    return existingPCMetrics;
  }

  /**
   * Return SPSliceMetrics specified by sliceMetrics from pcMetrics.
   * This is a private utility function to find the SPSliceMetrics
   * for further operations. If SPSliceMetrics is not found a new
   * SPSliceMetrics is created and added to pcMetrics.
   *
   * @param pcMetrics search this object for slice
   * @param sliceMetrics looking for this slice
   * @return SPSliceMetric with get(sliceId) == sliceId, or a new
   *   slice with the server pool and slice names of sliceMetrics if
   *   existingSlice not found.
   */
  private SPSliceMetrics getExistingSlice(
    PCMetrics pcMetrics, SPSliceMetrics sliceMetrics)
  {
    // Matches by slice id. A new slice copies only the server pool and slice names, so its sums
    // start from the SPSliceMetrics defaults.
    SPSliceMetrics nextExistingSlice;
    SPSliceMetrics existingSlice = null;

    List<SPSliceMetrics> existingSliceList = pcMetrics.getSPSlices();
    for (int k = 0; k < existingSliceList.size(); k++)
    {
      nextExistingSlice = existingSliceList.get(k);
      if (nextExistingSlice.getSliceId().equals(sliceMetrics.getSliceId()))
      {
        existingSlice = nextExistingSlice;
        break;
      }
    }
    if (existingSlice == null)
    {
      existingSlice = new SPSliceMetrics(
        sliceMetrics.getSPName(), sliceMetrics.getSPSliceName());
      existingSliceList.add(existingSlice);
    }
    return existingSlice;
  }

  /**
   * Takes measurements from a partial metrics instance and updates
   * the combined measurements for a slice. The respTime, activeTime
   * and the individual rsrcUsage and rsrcWait are summed weighted by
   * the success rate; the averages are computed once all partial
   * metrics have been aggregated.
   *
   * @param existingSlice The aggregated measurements for a slice (updated).
   * @param sliceMetrics New measurements from a slice (input).
   */
  private void aggregateIntermediateMetrics(
    SPSliceMetrics existingSlice, SPSliceMetrics sliceMetrics)
  {
    // Don't aggregate measurements with no arrivals into the existingSlice
    if (sliceMetrics.getReqRateSuccess() == 0.0)
    { return; }
    
    // Resource sums must be taken while sliceMetrics is unchanged. Each value is multiplied by the
    // success rate so the later division yields a rate-weighted mean. numMissing is only summed
    // for partials with arrivals.
    aggregateIntermediateRsrcMetrics(existingSlice, sliceMetrics);

    existingSlice.setNumMissing(existingSlice.getNumMissing() +
                                sliceMetrics.getNumMissing());

    double existingReqRateSuccess = existingSlice.getReqRateSuccess();
    double existingRespTime = existingSlice.getRespTime();
    double SecondTerm = (sliceMetrics.getReqRateSuccess() *
                         sliceMetrics.getRespTime());

    existingSlice.setRespTime(existingRespTime + SecondTerm);
    double existingActTime = existingSlice.getActiveTime();
    SecondTerm = (sliceMetrics.getReqRateSuccess() *
                  sliceMetrics.getActiveTime());

    existingSlice.setActiveTime(existingActTime + SecondTerm);
    existingSlice.setReqRateSuccess(existingReqRateSuccess +
                                    sliceMetrics.getReqRateSuccess());

    double existingReqRateOther = existingSlice.getReqRateOther();
    existingSlice.setReqRateOther(existingReqRateOther +
                                  sliceMetrics.getReqRateOther());

    return;
  }

  private void aggregateIntermediateRsrcMetrics(
    SPSliceMetrics existingSlice, SPSliceMetrics sliceMetrics)
  {
    RsrcMetrics rsrcMetrics;
    RsrcMetrics existingRsrcMetrics;

    List<RsrcMetrics> rsrcMetricsList = sliceMetrics.getRsrcMetrics();
    List<RsrcMetrics> existingRsrcMetricsList =
      existingSlice.getRsrcMetrics();
    for (int i = 0; i < rsrcMetricsList.size(); i++)
    {
      rsrcMetrics = rsrcMetricsList.get(i);
      existingRsrcMetrics =
        getExistingRsrcMetrics(existingRsrcMetricsList, rsrcMetrics.getRsrcName());

      double SecondTerm = (sliceMetrics.getReqRateSuccess() *
                           rsrcMetrics.getUsage());
      double existingUsage = existingRsrcMetrics.getUsage();
      existingRsrcMetrics.setUsage(existingUsage + SecondTerm);

      SecondTerm = (sliceMetrics.getReqRateSuccess() * rsrcMetrics.getWait());
      double existingWait = existingRsrcMetrics.getWait();
      existingRsrcMetrics.setWait(existingWait + SecondTerm);
    }
  }

  /**
   * Returns null when no resource of that name exists yet. The caller does not create one.
   */
  private RsrcMetrics getExistingRsrcMetrics(
    List<RsrcMetrics> rsrcMetricsList, String resourceName)
  {
    RsrcMetrics nextExistingRsrcMetrics;
    RsrcMetrics existingRsrcMetrics = null;

    for (int k = 0; k < rsrcMetricsList.size(); k++)
    {
      nextExistingRsrcMetrics = rsrcMetricsList.get(k);
      if (nextExistingRsrcMetrics.getRsrcName().equals(resourceName))
      {
        existingRsrcMetrics = nextExistingRsrcMetrics;
        break;
      }
    }
    return existingRsrcMetrics;
  }

  /**
   * Converts a set of instance names into a Set of DbInstConf objects.
   */
  private Set<DbInstConf>
  convertInstNameToConf(
    TopologySnapshot topSnapshot, Set<String> instNames)
  {
    Set<DbInstConf> instConfs = new HashSet<DbInstConf>();

    for (String name : instNames)
    {
      instConfs.add(topSnapshot.getDbInstConfFromInst(name));
    }
    return instConfs;
  }

  /**
   * Get the database instances that just come up or go down so as
   * to maintain the right DB connections in connection pool.
   *
   * @param dbConnMgr the DB connection manager
   * @param spSet Set of server pool names
   *
   * @param prevTopSnapshot The previous TopologySnapshot for comparison
   *
   * @param curTopSnapshot The latest TopologySnapshot for comparison
   *
   * @exception WLMUncheckedInternalErrorException logged with the
   *   topology and connection details, then rethrown.
   */
  void handleInstUpDown(
    DBConnectionMgr dbConnMgr, Set<String> spSet, TopologySnapshot prevTopSnapshot,
    TopologySnapshot curTopSnapshot)
  {
    try
    {
      Set<String> curDbInsts =
        curTopSnapshot.getDbInstSetForSPs(spSet);

      Set<String> prevDbInsts;
      // With no previous snapshot, every current instance counts as newly up.
      if (prevTopSnapshot == null)
      { prevDbInsts = new HashSet<String>(); }
      else
      { prevDbInsts =
          prevTopSnapshot.getDbInstSetForSPs(spSet); }

      Set<String> upDbInsts = new HashSet<String>(curDbInsts);
      upDbInsts.removeAll(prevDbInsts);

      Set<DbInstConf>upInstsConf =
        convertInstNameToConf(curTopSnapshot, upDbInsts);

      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                        "The newly coming up DB instances are -- " + upInstsConf);

      // All up events are handled before any down events.
      for (DbInstConf upDbInst : upInstsConf)
      {
           dbConnMgr.handleInstanceUp(upDbInst);
      }

      Set<String> downDbInsts = new HashSet<String>(prevDbInsts);
      downDbInsts.removeAll(curDbInsts);

      // Down instances are resolved in the previous snapshot, which still contains them. When
      // prevTopSnapshot is null, downDbInsts is empty, so it is never dereferenced.
      Set<DbInstConf>downInstsConf =
        convertInstNameToConf(prevTopSnapshot, downDbInsts);
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                        "The newly going down DB instances are -- "
                        + downInstsConf);

      for (DbInstConf downDbInst : downInstsConf)
      {
           dbConnMgr.handleInstanceDown(downDbInst);
      }

    }
    catch (WLMUncheckedInternalErrorException wie)
    {
      // print out as much information as we can, then rethrow.
      StringBuilder excpMesg = new StringBuilder();
      excpMesg.append(
        "The current TopologySnapshot is -- " + curTopSnapshot +
        "\n" + "The previous TopologySnapshot is -- " + prevTopSnapshot +
        "\n" + "The current database connection(s) -- ");
      // Builds the diagnostic message from every pool's connections before rethrowing the original
      // exception.
      for (DBConnectionPool pool : dbConnMgr.getAllDBConnectionPools())
      {
        for (DBConnection conn : pool.getAllDBConnections())
        {
          excpMesg.append("Connection with Database ID = " + conn.getDBID() +
                          " Instance ID = " + conn.getDBInstanceID() + " ;");
        }
      }
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.SEVERE, excpMesg.toString());

      throw wie;
    }
  }

  /**
   * Save the slice cpu allocation.
   *
   * The metrics collection thread invokes getSpSliceCpus() to
   * get and clear the cached information.
   * The operation is synchronized to ensure thread-safety.
   *
   * @param spName server pool name
   * @param sliceCpus slice to CPU count mapping
   */
  synchronized void updateSpSliceCpus(
    String spName, Map<String, Integer> sliceCpus)
  {
    // Only one pending update is allowed. A second update before getSpSliceCpus consumes the first
    // throws an error.
    if(!m_SliceCpuKnobData.isKnobDataEmpty())
    { throw new WLMUncheckedInternalErrorException("Wlmf-3016"); }
    m_SliceCpuKnobData = new SliceCpuKnobData(spName, sliceCpus);
  }

  /**
   * Retrieve information on slices cpu allocation.
   * This information was saved  by updateSpSliceCpus.
   *
   * @return the server pool name and the slice/cpu-count mapping.
   * This information is use by the metrics collection thread
   * to properly schedule the slice metric control threads.
   */
  synchronized SliceCpuKnobData getSpSliceCpus()
  {
    // The cached knob data is handed out once and then cleared.
    SliceCpuKnobData sliceCpuKnobDataCopy = new SliceCpuKnobData(
      m_SliceCpuKnobData.getSliceCpuKnobSp(),
      m_SliceCpuKnobData.getSliceCpuKnobCnts());
    // Resets to the empty state, so the same allocation is handed out at most once and
    // updateSpSliceCpus may be called again.
    m_SliceCpuKnobData = new SliceCpuKnobData("", new HashMap<String, Integer>());

    return sliceCpuKnobDataCopy;
  }

  /**
   * One round of metrics collection: handles topology changes, runs the
   * DB tasks of all pools, then aggregates and smooths their results.
   */
  public void run()
  {
    Date startTime;
    // Each round starts where the previous one ended, so collection intervals join without gaps.
    // Only the first round starts at "now".
    if (m_PrevEndTimestamp == null)
      { startTime = new Date(); }
    else
      { startTime = m_PrevEndTimestamp; }

    // The property is in seconds. Any failure to read it leaves the 5000 ms default.
    int sleepPeriod   = 5000;
    try
    {
      sleepPeriod = 1000 * DBRuntimeProperties.getInstance().getIntProperty(
	"dbruntime.dbthread_sleep_period");
    }
    catch (Exception e)
    {
      m_DBWLMLogger.log(
        WLMLogger.WLMLogLevel.INFO,"\nSetting the sleep period 5 seconds by default",
        e);
    }

    // Check system topology for changes
    DBConnectionMgr dbConnMgr = m_DBRuntime.getDBConnectionMgr();
    TopologySnapshot curTopSnapshot =
      m_DBRuntime.getWLMMediator().getTopologySnapshot();

    if (m_DBWLMLogger.isLoggable(WLMLogger.WLMLogLevel.FINEST))
    {
      m_DBWLMLogger.log(
        WLMLogger.WLMLogLevel.FINEST,
        "The current system snapshot returned from ServiceMgr is -- \n " +
        LogHelper.logObj(curTopSnapshot));
    }

    // The instance up/down handling runs only when the topology version increases. An equal
    // version does nothing, and a lower one is an internal error.
    if (m_prevTopSnapshot == null ||
       (m_prevTopSnapshot.getVersionNumber() < curTopSnapshot.getVersionNumber()))
    {
      // Handle instance up/down changes only when the current topology is newer.
      Set<String> spSet = m_DBRuntime.getPolicyInfo().getDbSpNames();
      handleInstUpDown(dbConnMgr, spSet, m_prevTopSnapshot, curTopSnapshot);
      m_prevTopSnapshot = curTopSnapshot;
    }
    else if (m_prevTopSnapshot.getVersionNumber() > curTopSnapshot.getVersionNumber())
    {
      throw new WLMUncheckedInternalErrorException("Wlmf-3016");
    }

    Set<DBConnectionPool> dbPools = dbConnMgr.getAllDBConnectionPools();

    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "Pools : " + dbPools);

    // Pending knob data is taken once per round, which clears it, and the same data goes to every
    // pool.
    SliceCpuKnobData knobData = getSpSliceCpus();
    for (DBConnectionPool dbPool : dbPools)
    {
       m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "exec Pool task for : " + dbPool);
       dbPool.execDBTask(curTopSnapshot, m_DBWLMInstanceContext,
                         knobData.getSliceCpuKnobSp(),
                         knobData.getSliceCpuKnobCnts());
    }

    try
    {
      // Pool tasks run during this sleep, and their results are collected only after it.
      Thread.sleep(sleepPeriod);
    }
    catch (InterruptedException e)
    {
      throw new WLMUncheckedInternalErrorException("Wlmf-3016");
    }
    Date endTime = new Date();
    // The end time advances even if no metrics arrive, so the next round does not cover this
    // interval again.
    m_PrevEndTimestamp = endTime;

    m_DBWLMInstanceContext.getTestHookDispatcher().invoke(
         TestHookLocation.CollectionTask_1, this);

    List<WLMPartialMetrics> intermediateDBMetrics =
      new ArrayList<WLMPartialMetrics>();

    for (DBConnectionPool pool : dbPools)
    {
      intermediateDBMetrics.addAll(pool.getDBTaskResult(curTopSnapshot));
    }

    // With no partial metrics, neither history changes and the previously published DbRuntimeData
    // stays.
    if (intermediateDBMetrics.size() > 0)
    {
      WLMPartialMetrics aggMetrics =
        aggregateIntermediateMetrics(intermediateDBMetrics);
      addMetricsToRawHist(aggMetrics, startTime, endTime);

      WLMInternalMetrics smoothMetricsCopy = smoothRawMetricsData();

      Set<DbrDBInfo> dbInfoSet = new HashSet<DbrDBInfo>();
      for (DBConnectionPool pool : dbPools)
      {
        dbInfoSet.add(pool.getDbrDBInfo());
      }
      DbRuntimeData dbrtData =
        new DbRuntimeData(smoothMetricsCopy, curTopSnapshot.getVersionNumber(),
                          dbInfoSet);

      if (m_DBWLMLogger.isLoggable(WLMLogger.WLMLogLevel.FINEST))
      {
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                          "In this round, the DbRuntimeData is:\n"
                          + LogHelper.logObj(dbrtData));
      }

      // atomic update of the published runtime data
      m_dbrtData.set(dbrtData);
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER, "Finished one round of metrics aggregation and smoothing");
    }
    else
    {
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER,
                        "The collected metrics list is empty so no metrics collection and smoothing is done.");
    }
    m_DBWLMInstanceContext.getTestHookDispatcher().invoke(
         TestHookLocation.CollectionTaskEnd_1, this);
  }

  /**
   * Get the data structure that is used by the DbRuntime to provide
   * metrics information to the mediator.
   *
   * @return A DbRuntimeData that contains performance metrics.
   */
  DbRuntimeData getDbRuntimeData()
  {
    // Reads the AtomicReference without taking the monitor, so callers see the last complete
    // DbRuntimeData.
    return m_dbrtData.get();
  }

  /**
   * Register passed observer to know the metrics updates.
   * @param obj Observer to add.
   */
  void addMetricsObserver(Observer obj)
  {
    m_MetricsObservable.addObserver(obj);
  }

  void initMonitorTaskVars()
  {
    // Clears the slice set and the previous topology, so the next round treats all current
    // instances as up and smooths no slice.
    m_lastGoodSlices = new HashSet<String>();
    m_prevTopSnapshot = null;
  }

  void destroyDBMetricsTaskScheduler()
  {
    DBConnectionMgr dbConnMgr = m_DBRuntime.getDBConnectionMgr();
    Set<DBConnectionPool> dbPools = dbConnMgr.getAllDBConnectionPools();

    for (DBConnectionPool pool : dbPools)
    {
         pool.destroyDBPoolTaskScheduler();
    }
  }

  /**
   * Update Database PC Negative PSM Timestamps data 
   *
   * @param metrics the update Metrics
   */
  private void updateNegPSMTimestamps(WLMInternalMetrics metrics)
  {
     List<PCMetrics> pcMetricsList = metrics.getPCMetrics();
     Map<String, Date> tMap;
     if (m_NegPsmTimestampMap == null) {
        tMap = new HashMap<String, Date>();
     } else {
        // Copy-on-write: a new map and a new holder are built and then assigned to the volatile
        // field, so readers never see a half-updated map.
        tMap = new HashMap<String, Date>(m_NegPsmTimestampMap.getNegativePSMs());
     }
     Date negTS = new Date();
     for(PCMetrics pcMet : pcMetricsList) {
        String pc = pcMet.getPCName();
        // The first round a PC goes negative records the timestamp, and later negative rounds keep
        // it. A PSM of 0 or above, or NaN, stores null for the PC. The key stays in the map.
        if ( pcMet.getPSM() < 0 ) {
           if (tMap.get(pc) == null)
              tMap.put(pc, negTS);
        } else {
           tMap.put(pc, null);
        }
     }
     // The holder is stamped with the metrics start time, not with the time the negative PSM was
     // detected.
     m_NegPsmTimestampMap = new PCNegativePSMTimestamp(metrics.getStartTimestamp(),
                                                       tMap);
  }

  /**
   * Get PC negative PSM timestamps
   *
   * @return PCNegativePSMTimestamp        PC Negative PSM timestamps
   */
  PCNegativePSMTimestamp getNegPsmTimestamps()
  {
     return m_NegPsmTimestampMap;
  }

}

/*
 * Reads the latest times at which performance classes went negative from the runtime and turns
 * them into elapsed seconds against one clock reading. It pushes the result to every database
 * connection pool, then publishes it as an EMAlertEvent. A push that fails for one database is
 * logged and does not stop the pushes to the others. When no timestamps exist yet, the run only
 * logs and returns.
 */
package oracle.cluster.wlm.dbruntime;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.log.WLMLogger.WLMLogLevel;
import oracle.cluster.wlm.util.TestHookLocation;
import oracle.wlm.event.WLMEventPublisher;

/**
 * Runs every 30 seconds: turns the times the performance classes' PSMs went negative into how
 * long they have been negative, writes that to the metrics stream of every database and
 * publishes it.
 */
public class EMAlertTask extends WLMEventPublisher<EMAlertEvent> implements Runnable
{
    private final DBRuntime          m_DBRuntime;
    private final WLMInstanceContext m_WLMInstanceContext;
    private final WLMLogger          m_WLMLogger;

    EMAlertTask( DBRuntime dbRuntime, WLMInstanceContext ctx )
    {
        super( ctx.getLogger() );
        m_DBRuntime          = dbRuntime;
        m_WLMInstanceContext = ctx;
        m_WLMLogger          = ctx.getLogger();
    }

    @Override
    public void run()
    {
        PCNegativePSMTimestamp negPsmTimestamps = m_DBRuntime.getNegPsmTimestamps();
        // null until the first round of smoothed metrics
        if ( negPsmTimestamps == null )
        {
            m_WLMLogger.log( WLMLogLevel.FINEST, "EM alert task: no metrics yet" );
            return;
        }

        // A single clock reading stamps the result and serves as the reference for every interval,
        // so all classes are measured to the same instant.
        Date now = new Date();
        Map<String, Long> intervals = new HashMap<String, Long>();
        for ( Map.Entry<String, Date> pc : negPsmTimestamps.getNegativePSMs().entrySet() )
        {
            Date since = pc.getValue();
            // Seconds are whole and truncated: a class negative since 95.7 s ago gives 95. A class
            // whose PSM is not negative has a null start and gives 0.
            intervals.put( pc.getKey(),
                           since == null ? 0L : ( now.getTime() - since.getTime() ) / 1000 );
        }
        PCNegativePSMInterval negPsmIntervals = new PCNegativePSMInterval( now, intervals );

        for ( DBConnectionPool pool : m_DBRuntime.getDBConnectionMgr().getAllDBConnectionPools() )
        {
            if ( !pool.pushWLMAlertMetrics( negPsmIntervals ) )
            {
                m_WLMLogger.log( WLMLogLevel.FINE, "EM alert task could not push "
                                 + negPsmIntervals + " to database " + pool.getDBID() );
            }
        }
        try
        {
            // Publishing happens after all pushes, whatever their outcome. An interrupt while
            // publishing becomes an unchecked internal error, which ends the run before the test
            // hook and the final log.
            publish( new EMAlertEvent( negPsmIntervals ) );
        }
        catch ( InterruptedException ie )
        {
            throw new WLMUncheckedInternalErrorException( "Wlmf-3016", ie );
        }
        m_WLMInstanceContext.getTestHookDispatcher().invoke( TestHookLocation.EMAlertTask_1, this );
        m_WLMLogger.log( WLMLogLevel.FINER, "EM alert task pushed " + negPsmIntervals );
    }
}

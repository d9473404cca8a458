/*
 * Asserts facts into the rules session that do not come from database metrics. assertStaticFacts
 * asserts fixed range facts, one resource fact for each of cpu, io and gc, a slice manager factory
 * and a Time fact for step 0; generateAssertFacts asserts only a Time fact for the current
 * s_TimeStamp on each cycle.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbruntime.DBSliceManagerFactory;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;
import oracle.wlm.rulefacts.CgRange;
import oracle.wlm.rulefacts.PriRange;
import oracle.wlm.rulefacts.SliceManagerFactory;
import oracle.wlm.rulefacts.SpResource;
import oracle.wlm.rulefacts.SpType;
import oracle.wlm.rulefacts.Time;

public class MiscellaneousFacts extends WLMFacts {

    public MiscellaneousFacts(DBWLMMediator mediator, 
                              WLMInstanceContext ctxt, 
                              RulesEngineSession ruleSession) {
        super (mediator, ctxt, ruleSession);
    }

    @Override
    public void generateAssertFacts() {
        // The current step's Time fact is added next to the Time(0) fact from assertStaticFacts;
        // nothing here retracts older Time facts.
        Time timeFact = new Time(s_TimeStamp);
        m_RulesEngineSession.assertFact(timeFact);
        m_WLMInstanceContext.getLogger().log(WLMLogger.WLMLogLevel.FINEST, 
                                             "Successfully asserted Time Fact for time " + s_TimeStamp);
    }

    @Override
    public void assertStaticFacts() {
        // The two range facts carry fixed literal bounds given here, not values read from the
        // database.
        CgRange cgFact = new CgRange(0,3);
        m_RulesEngineSession.assertFact(cgFact);

        PriRange priFact = new PriRange(1,5);
        m_RulesEngineSession.assertFact(priFact);

        SpResource cpuResFact = new SpResource(SpType.Rac, "cpu");
        m_RulesEngineSession.assertFact(cpuResFact);

        SpResource ioResFact = new SpResource(SpType.Rac, "io");
        m_RulesEngineSession.assertFact(ioResFact);

        SpResource gcResFact = new SpResource(SpType.Rac, "gc");
        m_RulesEngineSession.assertFact(gcResFact);

        // The factory wraps the same mediator that the other fact classes use and enters the
        // session as an ordinary fact.
        SliceManagerFactory sliceMgrFactory = new DBSliceManagerFactory(m_DBWLMMediator);
        m_RulesEngineSession.assertFact(sliceMgrFactory);
        
        // Initial time fact for time step 0.
        m_RulesEngineSession.assertFact(new Time(0));

    }


}

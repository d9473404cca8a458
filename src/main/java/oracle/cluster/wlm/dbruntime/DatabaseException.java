/*
 * Checked exception that carries the DbProblem describing a failure of a whole database.
 */
package oracle.cluster.wlm.dbruntime;

import oracle.wlm.rulefacts.DbProblem;

/**
 * A problem that affects a whole database. Its DbProblem is reported to the rules in the
 * DbrDBInfo of the database.
 */
public class DatabaseException extends Exception
{
    private final DbProblem m_DbProblem;

    public DatabaseException( DbProblem problem )
    {
        // The message is the problem's string form, or "null" when the problem is null.
        super( String.valueOf( problem ) );
        m_DbProblem = problem;
    }

    public DbProblem getDbProblem()
    {
        return m_DbProblem;
    }
}

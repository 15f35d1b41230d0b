/*
 * Carries a SQL clause string with its string parameters as one serializable value; toString
 * yields only the clause text and leaves the parameters out.
 */
package ue.core.common.vo;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public final class SQLClause implements Serializable {

    private String clause;
    private String[] parameters;

    /**
     * Starts with an empty clause and a zero-length parameters array instead of nulls.
     */
    public SQLClause() {
        this("", ArrayUtils.EMPTY_STRING_ARRAY);
    }

    public SQLClause(String clause, String[] parameters) {
        this.clause = clause;
        this.parameters = parameters;
    }

    public String getClause() {
        return clause;
    }

    public void setClause(String clause) {
        this.clause = clause;
    }

    public String[] getParameters() {
        return parameters;
    }

    public void setParameters(String[] parameters) {
        this.parameters = parameters;
    }

    /**
     * Each call builds a new instance, so setters on one result do not affect another.
     */
    public static SQLClause empty() {
        return new SQLClause();
    }

    @Override
    public String toString() {
        return clause;
    }

}

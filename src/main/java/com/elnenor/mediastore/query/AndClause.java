/*
 * Groups child conditions in a list kept in the order added, duplicates included. The no-argument
 * constructor leaves the list null, so getClauses returns null until addClauses is called.
 */
package com.elnenor.mediastore.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndClause extends SqlCondition {
    private List<SqlCondition> clauses;

    public AndClause() {
    }

    public List<SqlCondition> getClauses() {
        return clauses;
    }

    public void addClauses(SqlCondition... clauses) {
        if (this.clauses == null) {
            this.clauses = new ArrayList<>();
        }
        this.clauses.addAll(Arrays.asList(clauses));
    }

    public AndClause(SqlCondition... clauses) {
        addClauses(clauses);
    }

}

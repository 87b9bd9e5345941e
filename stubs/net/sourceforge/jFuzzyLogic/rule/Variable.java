// Stand-in for jFuzzyLogic's Variable: wraps a jfuzzylite variable (see FIS).
package net.sourceforge.jFuzzyLogic.rule;

public class Variable {

    private final com.fuzzylite.variable.Variable variable;

    /**
     * Unlike jFuzzyLogic, whose Variable is built from a name, this wraps a jfuzzylite variable.
     */
    public Variable(com.fuzzylite.variable.Variable variable) {
        this.variable = variable;
    }

    public double getValue() {
        return variable.getValue();
    }

    // membership of the variable's current value in the named term
    public double getMembership(String termName) {
        return variable.getTerm(termName).membership(variable.getValue());
    }
}

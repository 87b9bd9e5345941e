// Stand-in for jFuzzyLogic's FIS (net.sourceforge.jFuzzyLogic), which no reachable registry serves.
// Only the members FOKI2 calls; the FCL file is read and evaluated by jfuzzylite.
package net.sourceforge.jFuzzyLogic;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import com.fuzzylite.Engine;
import com.fuzzylite.imex.FclImporter;
import com.fuzzylite.norm.s.UnboundedSum;
import com.fuzzylite.variable.OutputVariable;

import net.sourceforge.jFuzzyLogic.rule.Variable;

public class FIS {

    private final Engine engine;

    private FIS(Engine engine) {
        this.engine = engine;
    }

    public static FIS load(String fileName, boolean verbose) {
        Engine engine;
        try {
            engine = new FclImporter().fromFile(new File(fileName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // jFuzzyLogic accumulates with SUM where the file names no ACCU
        for (OutputVariable output : engine.getOutputVariables()) {
            if (output.fuzzyOutput().getAggregation() == null) {
                output.fuzzyOutput().setAggregation(new UnboundedSum());
            }
        }
        return new FIS(engine);
    }

    public void setVariable(String name, double value) {
        engine.setInputValue(name, value);
    }

    public void evaluate() {
        engine.process();
    }

    public Variable getVariable(String name) {
        return engine.variables().stream()
                .filter(v -> v.getName().equals(name))
                .findFirst()
                .map(Variable::new)
                .orElse(null);
    }
}

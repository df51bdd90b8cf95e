package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;

import java.util.Iterator;

/**
 * A dictionary: the values a widget offers (models), each with the text it shows for it (view).
 */
public interface Dictionary {

    /**
     * @return the entries (MV) worked out with the calculator; with none, those worked out last
     */
    Iterator entrys(Calculator cal);

    /**
     * @return the view of the model, null when the dictionary has no such model
     */
    Object get(Object key, Calculator cal);

    /**
     * Forgets the entries worked out, so that the next use works them out anew.
     */
    void reset();

    /**
     * @return the names of the parameters the dictionary reads
     */
    String[] dependence(CalculatorProvider cal);

    /**
     * @return the condition the models must pass, null for none
     */
    Condition getCondition();

    /**
     * An entry: a model and its view.
     */
    class MV {
        private final Object model;
        private final Object view;

        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }

        public boolean equals(Object o) {
            return o instanceof MV && ComparatorUtils.equals(model, ((MV) o).model) && ComparatorUtils.equals(view, ((MV) o).view);
        }

        public int hashCode() {
            return (model == null ? 0 : model.hashCode()) * 31 + (view == null ? 0 : view.hashCode());
        }
    }
}

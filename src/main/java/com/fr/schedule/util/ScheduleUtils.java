package com.fr.schedule.util;

import com.fr.base.Parameter;
import com.fr.general.FArray;
import com.fr.schedule.output.FileRepository;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the schedule's jobs.
 */
public class ScheduleUtils {

    private ScheduleUtils() {
    }

    /**
     * @return the folder of a task's run: the task's folder of the repository, then the time it was to fire
     */
    public static File getTaskTimeDirFile(FileRepository repository, String taskName, Date fireTime) {
        return new File(new File(repository.getFolder(), taskName), new SimpleDateFormat("yyyyMMddHHmmss").format(fireTime));
    }

    /**
     * Works out the runs of the parameters: a formula is evaluated, and a parameter whose value is an array
     * (it joins arrayParameters) gives a run for each of its values, so that the runs are all combinations.
     *
     * @param records gets the parameters of each run, name to value
     */
    public static void calculatorParameters(Parameter[] parameters, List records, List arrayParameters) throws Exception {
        Calculator calculator = Calculator.createCalculator();
        records.add(new HashMap());
        for (int i = 0; i < parameters.length; i++) {
            Object value = parameters[i].getValue();
            if (value instanceof FormulaProvider) {
                value = calculator.eval((FormulaProvider) value);
            }
            Object[] values = new Object[]{value};
            if (value instanceof FArray) {
                arrayParameters.add(new Parameter(parameters[i].getName(), value));
                values = new Object[((FArray) value).length()];
                for (int j = 0; j < values.length; j++) {
                    values[j] = ((FArray) value).elementAt(j);
                }
            }
            List runs = new ArrayList();
            for (Iterator it = records.iterator(); it.hasNext(); ) {
                Map record = (Map) it.next();
                for (int j = 0; j < values.length; j++) {
                    Map run = new HashMap(record);
                    run.put(parameters[i].getName(), values[j]);
                    runs.add(run);
                }
            }
            records.clear();
            records.addAll(runs);
        }
    }

    /**
     * @return the name the files of a run take when the name of the output is taken: the template's name,
     * the names of the array parameters and the number of the run
     */
    public static String createOutputReportName(String name, int index, String[] paramNames) {
        return name + (paramNames.length == 0 ? "" : "_" + StableUtils.join(paramNames, "_")) + "_" + index;
    }
}

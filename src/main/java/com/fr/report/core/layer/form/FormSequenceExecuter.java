/*
 * Runs each element case of a form as a sequence and collects the results into one result
 * workbook. The constructor sizes the inherited per-case lists and keys each element case by its
 * widget name. buildResultBook creates a ResultBookBuilder, and runAll then creates one
 * FormExecuter per case and drives the inherited next/execute loop. The overridden hooks store
 * each case's result at its index in the builder, which exists only while buildResultBook runs.
 */
package com.fr.report.core.layer.form;

import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.core.execute.FormExecuter;
import com.fr.report.core.sheet.SequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.ActorFactory;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormSequenceExecuter extends SequenceExecuter{

    private FormProvider provider;
    private ResultBookBuilder resultBuilder;

    /**
     * With a null provider the lists stay unset, and buildResultBook then returns null before
     * touching them.
     */
    public FormSequenceExecuter(FormProvider formProvider, Map<String, Object> parametermap) {
        if (formProvider != null){
            ElementCaseEditor elcaseEditor[] = formProvider.getElementCases();
            int len = elcaseEditor.length;
            this.nameListMap = new ListMap(len);
            this.executed_mark = new IntList(len);
            this.executer_list = new ArrayList(len);
            this.exe_info_list = new ArrayList(len);
            this.exe_start_time_list = new ArrayList(len);

            for (int i = 0; i < len; i++){
                this.nameListMap.put(elcaseEditor[i].getWidgetName(), elcaseEditor[i].getElementCase());
                this.executed_mark.add(0);
                this.executer_list.add(null);
                // Each case gets an int array with one slot per element case.
                this.exe_info_list.add(new int[len]);
                this.exe_start_time_list.add(null);
            }
        }

        this.provider = formProvider;
        this.parameterMap = parametermap;
    }

    public ResultWorkBook buildResultBook(){
        if (provider == null){
            return null;
        }
        // Sized by the executer count, which matches the number of element cases.
        resultBuilder = new ResultBookBuilder(provider, parameterMap, executer_list.size());
        this.runAll();
        try{
            return resultBuilder.build();
        }finally {
            resultBuilder = null;
        }
    }

    protected void runAll() {
        int count = nameListMap.size();
        // Every executer is created before any runs, so executer_list is complete when next starts
        // picking cases.
        for (int i = 0; i < count; i++) {
            FormElementCase te =  (FormElementCase)nameListMap.getByIndex(i);
            current_index = i;
            SheetExecuter executer = new FormExecuter(te, parameterMap, this, (TableDataSource)provider);
            executer_list.set(current_index, executer);
        }
        while (next()) {
            SheetExecuter executer = getExecuter();
            execute(executer);
        }
    }

    @Override
    protected long execute4Expand(SheetExecuter executer) {

        return executer.execute4Expand(ActorFactory.getActor("elementcase"));
    }

    @Override
    protected void addExecute4Result(SheetExecuter executer, long exeTime) {
        // The result goes to the slot for current_index, so it lines up with the case in
        // nameListMap.
        resultBuilder.setResult(current_index, executer.execute4FormElementCase(ActorFactory.getActor("elementcase"), exeTime));

    }

    @Override
    protected void addExcute4Result(int i) {
        SheetExecuter executer = (SheetExecuter)executer_list.get(i);
    	// Expects this case's start time to be stored as a Long by now; a null entry would fail at
    	// unboxing.
    	resultBuilder.setResult(i, executer.execute4FormElementCase(ActorFactory.getActor("elementcase"), ((Long)exe_start_time_list.get(i)).longValue()));
	}

    @Override
    public TemplateElementCase getTemplateByIndex(int i) {
        return (TemplateElementCase)nameListMap.getByIndex(i);
    }

    @Override
    public ResultElementCase getResultByIndex(int i) {
        return (ResultElementCase)resultBuilder.results.get(i);
    }

    @Override
    protected String getLiteralName(List executerList, int index){
        // Every entry of the list is expected to be a BlockIntervalLiteral.
        return ((BlockIntervalLiteral)executerList.get(index)).getBlockName();
    }

}

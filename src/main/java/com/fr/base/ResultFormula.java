package com.fr.base;

/**
 * The formula of a cell of a result sheet. Its transfer content is the statement to evaluate there,
 * its cell references taken to the cells of the result.
 */
public class ResultFormula extends Formula {

    private String transferContent;

    public ResultFormula(Formula formula) {
        super(formula.getContent());
        setResult(formula.getResult());
    }

    public String getTransferContent() {
        return transferContent;
    }

    public void setTransferContent(String transferContent) {
        this.transferContent = transferContent;
    }
}

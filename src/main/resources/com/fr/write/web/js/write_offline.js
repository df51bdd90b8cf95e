/*
 * A report filled in offline, from its package (reportConfig): the cells of each sheet with their values, their
 * template cells' formulas and the cells the formulas read. A change recalculates the formulas; the buttons of a
 * sheet append and delete records; the sheet's verifiers are checked after each change and the cells that fail them
 * marked. Changes can be taken back (undo), made again (redo) or all dropped (clear).
 */
FR.OfflineWrite = function (config) {
    this.config = config;
    this.pane = new FR.WritePane(FR.page, this);
    this.clear();
};

$.extend(FR.OfflineWrite.prototype, {
    clear: function () {
        var report = this, config = this.config;
        this.cells = {};
        this.appended = 0;
        this.done = [];
        this.undone = [];
        var divs = this.pane.load($.map(config.lgps, function (lgp) {
            return lgp.html;
        }));
        $.each(config.lgps, function (index, lgp) {
            $(divs[index]).find("td[id]").each(function () {
                var cell = report.cell(this.id.replace(/-\d+$/, ""));
                cell.td = this;
                this.frCell = cell;
            });
            $.each(lgp.dependOnWho, function (name, keys) {
                report.cell(name + "-" + index).deps = $.map(keys, function (key) {
                    return report.cell(key);
                });
            });
            var rows = $(divs[index]).find("table.report")[0].rows;
            $.each(lgp.deletedRows, function (i, row) {
                report.setDeleted([rows[row]], true);
            });
        });
        this.refresh();
    },

    /**
     * @param key the cell's name and its sheet's index: E3-0
     */
    cell: function (key) {
        if (this.cells[key] == null) {
            var name = key.split("-")[0], sheet = Number(key.split("-")[1]), lgp = this.config.lgps[sheet];
            var place = FR.Calculator.place(name);
            var tpl = FR.Calculator.name(lgp.colArray[place.column], lgp.rowArray[place.row]);
            var result = lgp.resultCells[name];
            this.cells[key] = {key: key, sheet: sheet, tpl: tpl, formula: (lgp.baseCells[tpl] || {}).formula || null,
                value: result == null ? "" : result.value, deps: [], deleted: false};
        }
        return this.cells[key];
    },

    /**
     * @return the cells of the sheet whose template cell is in the range of template cells, not deleted
     */
    copies: function (cells, sheet, from, to) {
        var a = FR.Calculator.place(from), b = FR.Calculator.place(to || from);
        return $.grep(cells, function (cell) {
            var p = FR.Calculator.place(cell.tpl);
            return !cell.deleted && cell.sheet === sheet && p.column >= Math.min(a.column, b.column)
                && p.column <= Math.max(a.column, b.column) && p.row >= Math.min(a.row, b.row) && p.row <= Math.max(a.row, b.row);
        });
    },

    all: function () {
        return $.map(this.cells, function (cell) {
            return cell;
        });
    },

    /**
     * @return what gives the values of the cells and parameters a formula of the cell names: a template cell is its
     * copies the cell reads, else its copies in the cell's row, else all its copies
     */
    resolver: function (cell, sheet, memo) {
        var report = this, parameters = this.config.parameters;
        return function (from, to) {
            if (from.charAt(0) === "$") {
                var name = from.substring(1).toLowerCase();
                for (var key in parameters) {
                    if (key.toLowerCase() === name) {
                        return parameters[key];
                    }
                }
                return null;
            }
            var found = cell == null ? [] : report.copies(cell.deps, sheet, from, to);
            if (found.length === 0 && cell != null) {
                found = $.grep(report.copies(report.all(), sheet, from, to), function (copy) {
                    return copy.td != null && cell.td != null && copy.td.parentNode === cell.td.parentNode;
                });
            }
            if (found.length === 0) {
                found = report.copies(report.all(), sheet, from, to);
            }
            var values = $.map(found, function (copy) {
                return [report.value(copy, memo)];
            });
            return to == null && values.length === 1 ? values[0] : values.length === 0 ? null : values;
        };
    },

    value: function (cell, memo) {
        if (cell.formula == null) {
            return cell.value;
        }
        if (!(cell.key in memo)) {
            memo[cell.key] = null;
            try {
                memo[cell.key] = FR.Calculator.evaluate(cell.formula, this.resolver(cell, cell.sheet, memo));
            } catch (e) {
                this.errors.push(e.message);
            }
        }
        return memo[cell.key];
    },

    /**
     * Recalculates the formulas, shows the values and checks the verifiers.
     */
    refresh: function () {
        var report = this, memo = {}, messages = [];
        this.errors = [];
        $.each(this.all(), function (i, cell) {
            if (cell.formula != null && !cell.deleted) {
                cell.value = report.value(cell, memo);
            }
            if (cell.td != null && !cell.td.hasAttribute("widget") && (cell.formula != null || cell.copied || cell.td.hasAttribute("editor"))) {
                var shown = $(cell.td).find("td[hv]");
                (shown.length > 0 ? shown : $(cell.td)).text(cell.value == null ? "" : cell.value);
            }
            $(cell.td).removeClass("fr-verify-error").removeAttr("title");
        });
        $.each(this.config.lgps, function (sheet, lgp) {
            $.each(lgp.verify, function (i, verifier) {
                if (verifier.UNSUPPORT) {
                    return;
                }
                var names = FR.Calculator.cells(verifier.formula);
                var cells = names.length === 0 ? [null] : report.copies(report.all(), sheet, names[0]);
                $.each(cells, function (j, cell) {
                    var passed = false;
                    try {
                        passed = FR.Calculator.evaluate(verifier.formula, report.resolver(cell, sheet, memo));
                    } catch (e) {
                        report.errors.push(e.message);
                    }
                    if (!passed) {
                        $(cell == null ? [] : cell.td).addClass("fr-verify-error").attr("title", verifier.message);
                        if ($.inArray(verifier.message, messages) < 0) {
                            messages.push(verifier.message);
                        }
                    }
                });
            });
        });
        this.pane.message(messages.concat(this.errors).join("; "));
    },

    /**
     * Does the change (its redo), which undo takes back.
     */
    apply: function (change) {
        change.redo();
        this.done.push(change);
        this.undone = [];
        this.refresh();
    },

    undo: function () {
        var change = this.done.pop();
        if (change != null) {
            change.undo();
            this.undone.push(change);
            this.refresh();
        }
    },

    redo: function () {
        var change = this.undone.pop();
        if (change != null) {
            change.redo();
            this.done.push(change);
            this.refresh();
        }
    },

    text: function (td) {
        return td.frCell.value == null ? "" : td.frCell.value;
    },

    edit: function (td, text) {
        var cell = td.frCell, old = cell.value;
        var value = JSON.parse(td.getAttribute("editor")).type === "number" && text !== "" && !isNaN(text) ? Number(text) : text;
        if (value !== old) {
            this.apply({
                redo: function () {
                    cell.value = value;
                },
                undo: function () {
                    cell.value = old;
                }
            });
        }
    },

    /**
     * @return the rows of the record of the button's fix cell: those of its copy that spans the button's row
     */
    record: function (td) {
        var row = td.parentNode.rowIndex, rows = td.parentNode.parentNode.parentNode.rows;
        var fix = $.grep(this.copies(this.all(), td.frCell.sheet, td.getAttribute("fixCell")), function (copy) {
            var first = copy.td == null ? -1 : copy.td.parentNode.rowIndex;
            return first >= 0 && first <= row && row < first + (copy.td.rowSpan || 1);
        })[0];
        if (fix == null) {
            return [td.parentNode];
        }
        return $.makeArray(rows).slice(fix.td.parentNode.rowIndex, fix.td.parentNode.rowIndex + (fix.td.rowSpan || 1));
    },

    setDeleted: function (rows, deleted) {
        $(rows).toggle(!deleted).children("td").each(function () {
            if (this.frCell != null) {
                this.frCell.deleted = deleted;
            }
        });
    },

    remove: function (td) {
        var report = this, rows = this.record(td);
        this.apply({
            redo: function () {
                report.setDeleted(rows, true);
            },
            undo: function () {
                report.setDeleted(rows, false);
            }
        });
    },

    /**
     * Appends copies (fixCount) of the button's record after it: a copied cell holds what its template cell's insert
     * policy says, reads the copies of the cells of the record its original reads, and is read by the cells outside
     * the record that read its original.
     */
    append: function (td) {
        var report = this, rows = this.record(td), added = [], last = rows[rows.length - 1];
        var originals = $.grep(this.all(), function (cell) {
            return cell.td != null && $.inArray(cell.td.parentNode, rows) >= 0;
        });
        for (var n = 0; n < (Number(td.getAttribute("fixCount")) || 1); n++) {
            var copies = {};
            $.each(rows, function (i, tr) {
                var clone = $(tr.cloneNode(true)).insertAfter(last)[0];
                last = clone;
                added.push(clone);
                $(clone).children("td").removeAttr("id").each(function (j) {
                    var original = $(tr).children("td")[j].frCell;
                    if (original != null) {
                        var base = report.config.lgps[original.sheet].baseCells[original.tpl] || {};
                        var copy = $.extend({}, original, {key: original.key + "+" + (++report.appended), td: this, copied: true,
                            value: base.insertPolicy === "copy" ? original.value : base.insertPolicy === "default" ? base.defaultInsertValue : ""});
                        report.cells[copy.key] = copy;
                        copies[original.key] = copy;
                        this.frCell = copy;
                    }
                });
            });
            $.each(copies, function (key, copy) {
                copy.deps = $.map(copy.deps, function (dep) {
                    return copies[dep.key] || dep;
                });
            });
            var list = $.map(copies, function (copy) {
                return copy;
            });
            $.each(this.all(), function (i, cell) {
                if ($.inArray(cell, originals) < 0 && $.inArray(cell, list) < 0) {
                    $.each(originals, function (j, original) {
                        if ($.inArray(original, cell.deps) >= 0) {
                            cell.deps = cell.deps.concat([copies[original.key]]);
                        }
                    });
                }
            });
        }
        this.apply({
            redo: function () {
                report.setDeleted(added, false);
            },
            undo: function () {
                report.setDeleted(added, true);
            }
        });
    }
});

$(function () {
    new FR.OfflineWrite(reportConfig);
});

/*
 * The page of a filled report (FR.page): a bar with its toolbar buttons, the tabs of its sheets, its parameters and a
 * line of messages, then its sheets, one shown at a time. A cell with an editor is filled in through the input of its
 * sheet, a cell with an append or delete button shows the button. What they do, the report behind the page does:
 * report.text(td) the text an editor starts with, report.edit(td, text), report.append(td), report.remove(td) and
 * report[type]() for a toolbar button.
 */
FR.WritePane = function (page, report) {
    var pane = this;
    var bar = $("<div class='fr-write-bar'/>").appendTo("body");
    document.title = page.title;
    $("body").css(page.loading.browserbg);
    $.each(page.toolbars, function (i, toolbar) {
        $.each(toolbar.items, function (j, item) {
            $("<button type='button'/>").text(item.text).appendTo(bar).on("click", function () {
                report[item.type]();
            });
        });
    });
    var tabs = $("<span class='fr-write-tabs'/>").appendTo(bar);
    $.each(page.loading.sheets, function (i, sheet) {
        $("<a href='#'/>").text(sheet.title).appendTo(tabs).on("click", function () {
            pane.show(i);
            return false;
        });
    });
    $.each(page.loading.param, function (i, parameter) {
        $("<span class='fr-write-param'/>").text(parameter.name + ": " + (parameter.value == null ? "" : parameter.value)).appendTo(bar);
    });
    this.messages = $("<span class='fr-write-message'/>").appendTo(bar);
    this.content = $("<div class='fr-write-content'/>").appendTo("body");
    this.content.on("click", "td[editor]", function () {
        pane.edit(this, report);
    }).on("click", "td[widget] button", function () {
        var td = $(this).closest("td")[0];
        if (JSON.parse(td.getAttribute("widget")).type === "append") {
            report.append(td);
        } else {
            report.remove(td);
        }
    });
};

$.extend(FR.WritePane.prototype, {
    /**
     * Shows the sheets anew from their HTML, the first of them.
     *
     * @return the div of each sheet
     */
    load: function (htmls) {
        var pane = this;
        this.content.empty();
        var divs = $.map(htmls, function (html) {
            var div = $("<div class='fr-write-sheet'/>").html(html).appendTo(pane.content);
            div.find("td[widget]").each(function () {
                var type = JSON.parse(this.getAttribute("widget")).type;
                $(this).empty().append($("<button type='button'/>").text(type === "append" ? "+" : "-"));
            });
            return div[0];
        });
        this.show(0);
        return divs;
    },

    show: function (index) {
        this.content.children().hide().eq(index).show();
    },

    message: function (text) {
        this.messages.text(text);
    },

    /**
     * Opens the input of the sheet in the cell, with the cell's items to choose from; leaving it fills the cell in.
     */
    edit: function (td, report) {
        var input = $(td).closest(".fr-write-sheet").find("input.fr-cell-editor");
        if (input.closest("td").length > 0) {
            return;
        }
        var config = JSON.parse(td.getAttribute("editor"));
        var list = $("<datalist/>").attr("id", "fr-items").appendTo(td);
        (function add(items) {
            $.each(items || [], function (i, item) {
                $("<option/>").attr("value", item.value).text(item.text).appendTo(list);
                add(item.ChildNodes);
            });
        })(config.items);
        var shown = $(td).children().not(list).hide();
        input.attr("list", "fr-items").val(report.text(td)).appendTo(td).show().trigger("focus").off("blur keydown")
            .on("keydown", function (e) {
                if (e.which === 13) {
                    input.trigger("blur");
                }
            }).on("blur", function () {
                var text = input.val();
                list.remove();
                input.hide().appendTo($(td).closest(".sheet-container"));
                shown.show();
                report.edit(td, text);
            });
    }
});

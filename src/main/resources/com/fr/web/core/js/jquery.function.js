/*
 * The functions the formulas of a page that has no server call: their arguments are values or arrays of the values
 * of several cells.
 */
(function ($) {
    function values(args) {
        var list = [];
        $.each(args, function (i, arg) {
            list = list.concat(Array.isArray(arg) ? values(arg) : [arg]);
        });
        return list;
    }

    $.extend(FR.Calculator.functions, {
        SUM: function () {
            var sum = 0;
            $.each(values(arguments), function (i, value) {
                sum += isNaN(Number(value)) || value === "" || value == null ? 0 : Number(value);
            });
            return sum;
        },

        LEN: function (text) {
            return text == null ? 0 : String(text).length;
        }
    });
})(jQuery);

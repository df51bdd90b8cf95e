/*
 * The formulas of a page that has no server: numbers, texts ("..."), cells (A1) and ranges (A1:B3), parameters
 * ($name), the operators + - * / & = <> < > <= >=, brackets and the functions of FR.Calculator.functions. The page
 * gives the values of the cells and parameters a formula names.
 */
(function ($) {
    var TOKEN = /\s*(?:(\d+(?:\.\d*)?)|"((?:[^"]|"")*)"|(\$?[A-Za-z_][\w.]*)|(<>|<=|>=|[-+*\/&=<>(),:]))/g;
    var CELL = /^([A-Za-z]+)(\d+)$/;

    function tokens(formula) {
        var list = [], pos = 0, m;
        formula = String(formula).replace(/^\s*=/, "").replace(/\s+$/, "");
        while (pos < formula.length) {
            TOKEN.lastIndex = pos;
            m = TOKEN.exec(formula);
            if (m == null || m.index !== pos) {
                throw new Error("Cannot read the formula " + formula);
            }
            pos = TOKEN.lastIndex;
            list.push(m[1] != null ? {number: Number(m[1])} : m[2] != null ? {text: m[2].replace(/""/g, '"')}
                : m[3] != null ? {name: m[3]} : {op: m[4]});
        }
        return list;
    }

    function number(value) {
        var n = Number(value === true ? 1 : value);
        return isNaN(n) ? 0 : n;
    }

    function compare(op, a, b) {
        if (typeof a !== "string" || typeof b !== "string") {
            a = number(a);
            b = number(b);
        }
        return op === "=" ? a === b : op === "<>" ? a !== b : op === "<" ? a < b : op === ">" ? a > b
            : op === "<=" ? a <= b : a >= b;
    }

    /**
     * Reads the formula's tokens, from the comparisons it is made of down to its numbers, texts and cells.
     */
    function Parser(list, resolve) {
        var i = 0;

        function peek(op) {
            return i < list.length && list[i].op === op;
        }

        function expect(op) {
            if (!peek(op)) {
                throw new Error("Expected " + op);
            }
            i++;
        }

        function comparison() {
            var value = concat();
            while (i < list.length && /^(=|<>|<|>|<=|>=)$/.test(list[i].op)) {
                var op = list[i++].op;
                value = compare(op, value, concat());
            }
            return value;
        }

        function concat() {
            var value = additive();
            while (peek("&")) {
                i++;
                var right = additive();
                value = (value == null ? "" : String(value)) + (right == null ? "" : String(right));
            }
            return value;
        }

        function additive() {
            var value = term();
            while (peek("+") || peek("-")) {
                var op = list[i++].op, right = term();
                value = op === "+" ? number(value) + number(right) : number(value) - number(right);
            }
            return value;
        }

        function term() {
            var value = unary();
            while (peek("*") || peek("/")) {
                var op = list[i++].op, right = unary();
                value = op === "*" ? number(value) * number(right) : number(value) / number(right);
            }
            return value;
        }

        function unary() {
            if (peek("-")) {
                i++;
                return -number(unary());
            }
            return primary();
        }

        function primary() {
            var token = list[i++];
            if (token == null) {
                throw new Error("The formula ends too soon");
            }
            if (token.number != null) {
                return token.number;
            }
            if (token.text != null) {
                return token.text;
            }
            if (token.op === "(") {
                var value = comparison();
                expect(")");
                return value;
            }
            if (token.name == null) {
                throw new Error("Unexpected " + token.op);
            }
            if (peek("(")) {
                i++;
                var args = [];
                while (!peek(")")) {
                    args.push(comparison());
                    if (!peek(")")) {
                        expect(",");
                    }
                }
                i++;
                var fn = FR.Calculator.functions[token.name.toUpperCase()];
                if (fn == null) {
                    throw new Error("Unknown function " + token.name);
                }
                return fn.apply(null, args);
            }
            if (peek(":")) {
                i++;
                return resolve(token.name.toUpperCase(), list[i++].name.toUpperCase());
            }
            return resolve(token.name.charAt(0) === "$" ? token.name : token.name.toUpperCase());
        }

        this.read = function () {
            var value = comparison();
            if (i < list.length) {
                throw new Error("Unexpected " + (list[i].op || list[i].name));
            }
            return value;
        };
    }

    FR.Calculator = {
        functions: {},

        /**
         * @param formula the formula, with or without its leading =
         * @param resolve gives the value of a cell (resolve("A1")), of a range (resolve("A1", "B3")) and of a
         *                parameter (resolve("$name")); several cells as an array
         */
        evaluate: function (formula, resolve) {
            return new Parser(tokens(formula), resolve).read();
        },

        /**
         * @return the cells the formula names, in their order
         */
        cells: function (formula) {
            return $.map(tokens(formula), function (token) {
                return token.name != null && CELL.test(token.name) ? token.name.toUpperCase() : null;
            });
        },

        /**
         * @return {column, row} of a cell's name, from 0
         */
        place: function (name) {
            var m = CELL.exec(name), column = 0;
            for (var i = 0; i < m[1].length; i++) {
                column = column * 26 + m[1].toUpperCase().charCodeAt(i) - 64;
            }
            return {column: column - 1, row: Number(m[2]) - 1};
        },

        /**
         * @return the name of the cell at the column and row, from 0
         */
        name: function (column, row) {
            var name = "";
            for (column++; column > 0; column = Math.floor((column - 1) / 26)) {
                name = String.fromCharCode(65 + (column - 1) % 26) + name;
            }
            return name + (row + 1);
        }
    };
})(jQuery);

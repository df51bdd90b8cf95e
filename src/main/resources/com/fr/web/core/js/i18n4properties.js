$.extend(FR, {i18n: ${i18n_props}});
FR.i18nText = function (key) {
    return FR.i18n[key] === undefined ? key : FR.i18n[key];
};

/* The page of a report: its title, the configuration of the pane of its sheets, its toolbars, what it loads
   (the type of the report, its sheets, its parameters, the background of the window) and whether the parameter
   pane is shown. */
FR.page = {
    title: ${title},
    panel: ${panel_config},
    toolbars: ${toolbar_conf},
    loading: ${loading},
    showParameterPane: ${__pi__}
};

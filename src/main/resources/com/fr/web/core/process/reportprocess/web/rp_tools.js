/*
 * The task of the report workflow a package was made for (reportConfig.processConfig): its name, sender and deadline,
 * shown above the report.
 */
FR.ProcessTools = {
    show: function (config) {
        if (config.processConfig != null) {
            var task = JSON.parse(config.processConfig);
            $("<div class='fr-process-task'/>").text(task.name + " (" + task.creatorName
                + (task.deadLine == null ? "" : ", " + task.deadLine) + ")").prependTo("body");
        }
    }
};

$(function () {
    FR.ProcessTools.show(reportConfig);
});

// Sample use-case script for the activity stand-in (com.ti.dvt.analysis.usecases): "System Trace".
// It fills the global `activity` (named after this file) and runs again whenever that is added to a session.
importPackage(Packages.com.ti.dvt.control.engine.activities);
importPackage(Packages.com.ti.dvt.control.engine.types);
importPackage(Packages.com.ti.dvt.control.engine.types.properties);
importPackage(Packages.com.ti.dvt.analysis.framework);
importClass(Packages.com.ti.dvt.control.engine.errors.ErrorLogger);
importClass(Packages.com.ti.dvt.ui.views.core.ViewManager);

var PANE = "com.ti.dvt.ui.views.core.PaneView:"; // an output's view: the stand-in pane view + secondary id
function widget(w, text) { w.setText(text); return w; }
function button(text, run) { var b = widget(new ConfigButton(), text); b.addRun(run); return b; }
function tell(text) { ErrorLogger.get().info(text); }

activity.setDescription("Captures a trace of the target's cores and shows it as a log and a graph.");
var capture = new Activity("Trace Capture");
capture.setDescription("Trace records of every core, with analyses of the log.");
activity.addChild(capture);

// Outputs (views); the graph's view holds a graph pane, a table pane is the default
var log = new Output("Trace Log", PANE + "TraceLog"), graph = new Output("Trace Graph", PANE + "TraceGraph");
ViewManager.setPaneKind(graph.getOutputID(), ViewManager.GRAPH);
[log, graph].forEach(function (output) { capture.addChild(output); });

// Analyses of the log: children of its output, each naming its views in "dvt.views"
var analyses = ["Statistics", "Durations"].map(function (name) {
	var analysis = new Activity(name);
	analysis.setProperty("dvt.views", name + " Table");
	analysis.setProperty("dvt.views.show", name + " Table"); // checked in the wizard's features table
	analysis.addChild(new Output(name + " Table", PANE + name + "Table"));
	log.addChild(analysis);
	return analysis;
});

// A status: its buttons are in the DVT menu and on the toolbar of the capture's views
var status = new Status("Capture"), toggle = button("Start Capture", function () {
	toggle.setText(toggle.getText() == "Start Capture" ? "Stop Capture" : "Start Capture");
	capture.changed();
});
status.addWidget(toggle);
capture.addStatus(status);

// A configure menu whose buttons execute engine statements (the plug-in shows them)
var configure = new Configure("Configure");
configure.addWidget(button("Ask...", function () {
	var message = new ConfigMessage("Trace", "Keep the records of earlier captures?");
	message.setButtons(["Yes", "No"]);
	message.execute();
	tell("Answer: " + (message.getResult() < 0 ? "none" : message.getButtons()[message.getResult()]));
}));
configure.addWidget(button("Export...", function () {
	var file = new ConfigFile("Export Trace");
	file.setSave(true);
	file.execute();
	if (file.getFinished()) tell("Export to " + file.getFile());
}));
configure.addWidget(button("Decode", function () {
	var progress = new ConfigProgress("Decoding the trace");
	for (var i = 0; i < 4; i++) progress.addRun(function () { java.lang.Thread.sleep(500); });
	progress.execute();
}));
configure.addWidget(null); // a separator
configure.addWidget(button("Trace Properties...", function () {
	var properties = new PropertiesProxy(), buffer = properties.add(new PropertyProxy("Buffer", "Record buffer"));
	buffer.addSubProperty(new StringPropertyProxy("Mode", "When full", "Stop")).setAllowedValues(["Stop", "Wrap"]);
	buffer.addSubProperty(new LongPropertyProxy("Size", "Size in kB", 64));
	properties.add(new StringPropertyProxy("Label", "Name of the capture", "trace"));
	properties.add(new BooleanPropertyProxy("Timestamps", "Stamp each record", true));
	properties.setPropertyChangeListener({ propertyChanged: function (p, value) { tell(p.getName() + " = " + value); } });
	new ConfigDebugServerProperty(properties).execute();
}));
capture.addConfigure(configure);

// A child activity whose configure menu opens a wizard
var filter = new Activity("Event Filter"), filterMenu = new Configure("Filter");
filter.setDescription("Chooses the trace events to keep.");
capture.addChild(filter);
filter.addConfigure(filterMenu);
filterMenu.addWidget(button("Edit Filter...", function () {
	var wizard = widget(new ConfigWizard(), "Event Filter"), page = new ConfigWizardPage("Events");
	page.setDescription("Choose the events to keep and the analyses to run.");
	var kind = new ConfigCombo(), apply = widget(new ConfigCheck(), "Apply the filter (enables Finish)");
	["All", "Errors", "Task switches"].forEach(function (text) { kind.add(widget(new ConfigCombo.ConfigComboItem(), text)); });
	kind.setSelection(0);
	apply.addRun(function () { wizard.setCanFinish(apply.getCheck()); });
	var features = new ConfigAnalysisFeatures(); // a table row per sub-menu of the "Analyze" actions
	[widget(new ConfigLabel(), "Events:"), kind, apply, features].forEach(function (w) { page.addWidget(w); });
	wizard.addPage(page);
	wizard.setCanFinish(false);
	wizard.execute();
	if (wizard.getFinished()) tell("Keep: " + kind.getItems().get(kind.getSelection()).getText());
}));

// On joining a session: an analysis solution whose feature owns the views (by name), the log shown
// (with the status on its toolbar), and an "Analyze" view action whose sub-menus run the analyses
var solution;
activity.addJoinRun(function () {
	solution = new AnalysisSolution(activity.getSession(), null);
	var feature = new AnalysisFeature(solution), show = new ViewTask(capture, log.getName());
	[log, graph].concat(analyses.map(function (a) { return a.getOutputChildren().get(0); }))
		.forEach(function (output) { feature.addView(output.getName(), output.getOutputID()); });
	show.setAnalysisFeature(feature);
	show.execute();
	var analyze = new ConfigAction("Analyze", capture);
	analyses.forEach(function (analysis) {
		var item = new ConfigAction(analysis.getName(), analysis);
		item.addRun(function () {
			var views = new ViewTask(analysis, analysis.getProperty("dvt.views"));
			views.setAnalysisFeature(feature);
			views.execute();
		});
		analyze.addSubMenu(item);
	});
	analyze.execute();
});
activity.addLeaveRun(function () { if (solution) solution.getAnalysisSession().getAnalysisSolutions().remove(solution); });

// Sample use-case script for the activity stand-in (com.ti.dvt.analysis.usecases): "CPU Load", the smallest.
importPackage(Packages.com.ti.dvt.control.engine.activities);
importPackage(Packages.com.ti.dvt.control.engine.types);
activity.setDescription("Shows the load of each core over time.");
var monitor = new Activity("Load Monitor"), configure = new Configure("Sampling"), about = new ConfigButton();
monitor.addChild(new Output("Load Table", "com.ti.dvt.ui.views.core.PaneView:LoadTable"));
activity.addChild(monitor);
about.setText("About Sampling...");
about.addRun(function () { new ConfigMessage("CPU Load", "Each core's load is sampled every 10 ms.").execute(); });
configure.addWidget(about);
monitor.addConfigure(configure);

// The uploaded roster sheet (SheetDisplay in UploadRoster and DeptUploadRoster): a refused cell
// shows the reason (its title) in a tooltip.
define(["jquery", "jquery.tooltipster"], function($) {
  $("table.upload-sheet td.error[title]").tooltipster();
});

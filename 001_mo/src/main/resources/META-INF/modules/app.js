// Runs after every page that the layout renders: Bootstrap tooltips on the elements that ask for
// them, and the confirm dialog (DialogComponent) that a link with data-toggle="confirm" opens
// before it is followed.
define(["jquery", "bootstrap/tooltip", "bootstrap/modal"], function($) {
  $("[data-toggle='tooltip']").tooltip();
  $(document).on("click", "a[data-toggle='confirm']", function(event) {
    event.preventDefault();
    var dialog = $("#" + $(this).data("target"));
    dialog.find(".confirm-ok").attr("href", $(this).attr("href"));
    dialog.modal("show");
  });
});

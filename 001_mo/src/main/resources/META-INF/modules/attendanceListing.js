// The attendance grids: an element with data-toggle="popover" shows its details (the punch times)
// while the pointer is over it.
define(["jquery", "bootstrap/popover"], function($) {
  $("[data-toggle='popover']").popover({ trigger: "hover", html: true, container: "body" });
});

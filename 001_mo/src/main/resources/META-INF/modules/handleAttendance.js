// HandleAttendance and DeptHandleAttendance: the select typId chooses by day (1), which shows the
// date field, or by month (2), which shows the year and month fields (data-typ on their groups).
define(["jquery"], function($) {
  var typ = $("select[name='typId']");
  function show() {
    $("[data-typ]").hide().filter("[data-typ='" + typ.val() + "']").show();
  }
  typ.on("change", show);
  show();
});

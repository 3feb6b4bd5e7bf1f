// The leave details forms: when a date or the leave type changes, the dates, the staff and the
// type are posted to the date-change API, and its answer ({"days": n}, or "" when the dates are
// incomplete or reversed) fills the days field.
define(["jquery"], function($) {
  return function(apiUrl, staffId, typeId) {
    function countDays() {
      var type = $("#type");
      $.ajax({
        url: apiUrl,
        type: "POST",
        contentType: "application/json",
        dataType: "json",
        data: JSON.stringify({
          beginDate: $("#beginDate").val(),
          endDate: $("#endDate").val(),
          staffId: String(staffId),
          typeId: String(type.length ? type.val() : typeId)
        })
      }).done(function(result) {
        $("#days").val(result.days);
      });
    }
    $("#beginDate, #endDate, #type").on("change", countDays);
  };
});

// The monthly roster grid (RosterListing, DeptRosterListing). In edit mode a code typed into a day
// cell must be one of the allowed ones (numcheck: the codes and their letters, "|"-joined) or a
// built-in type (RosterType.DEFAULT_TYPE_CHARS, which every department has), or the cell keeps its
// last accepted value; each row counts the days off typed into it.
define(["jquery"], function($) {
  var DAY_OFF = ["O", "輪", "TO", "調"];
  var BUILT_IN = ["O", "T", "TO"];

  return function(numcheck, edit) {
    if (!edit) {
      return;
    }
    var allowed = numcheck ? numcheck.split("|") : [];

    function count(row) {
      var days = 0;
      row.find("input.roster-input").each(function() {
        if ($.inArray($.trim($(this).val()).toUpperCase(), DAY_OFF) >= 0) {
          days++;
        }
      });
      row.find(".day-off-count").text(days);
    }

    $(".roster-table input.roster-input").each(function() {
      $(this).data("accepted", $(this).val());
    }).on("input", function() {
      var input = $(this), value = $.trim(input.val());
      if (value === "" || $.inArray(value, allowed) >= 0 || $.inArray(value.toUpperCase(), BUILT_IN) >= 0) {
        input.data("accepted", input.val()).removeClass("pre_input_error");
      } else {
        input.val(input.data("accepted")).addClass("pre_input_error");
      }
      count(input.closest("tr"));
    });

    $(".roster-table tbody tr").each(function() {
      count($(this));
    });
  };
});

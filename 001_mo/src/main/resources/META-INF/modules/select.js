// Grids with a "select page" checkbox (selectPage) in their header: checking or unchecking it
// does the same to every row's selected checkbox on the page.
define(["jquery"], function($) {
  $(document).on("change", "input[type='checkbox'][name='selectPage']", function() {
    $(this).closest("form").find("input[type='checkbox'][name^='selected']").prop("checked", this.checked);
  });
});

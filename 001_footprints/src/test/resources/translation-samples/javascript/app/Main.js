/* The main window: its title and buttons are translated with _(). */
Ext.define('App.Main', {
    title: _('Service Desk'),
    buttons: [{ text: _("Save") }, { text: _('Cancel') }]
});

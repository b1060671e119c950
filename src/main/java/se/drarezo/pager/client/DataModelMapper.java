/*
 * Converts an incoming DisplayAddMessage into a DisplayItemModel, copying the four texts, id,
 * priority, colours, sending client and icon field by field. Each option message becomes a menu
 * item by serialising it to JSON with OptionsJsonWriter and reading it back through the injected
 * OptionsJsonLoader, so option mapping depends on both agreeing on the JSON form.
 */
package se.drarezo.pager.client;

import dagger.Reusable;

import javax.inject.Inject;

import se.drarezo.flexudp.messages.DisplayAddMessage;
import se.drarezo.flexudp.messages.OptionMessage;
import se.drarezo.pager.models.DisplayItemModel;
import se.drarezo.pager.models.MenuItemModel;

@Reusable
public class DataModelMapper {
    private OptionsJsonLoader optionsJsonLoader;

    @Inject
	public DataModelMapper(OptionsJsonLoader optionsJsonLoader) {
	    this.optionsJsonLoader = optionsJsonLoader;
    }

    public DisplayItemModel Map(DisplayAddMessage displayMessage) {
        DisplayItemModel displayItem = new DisplayItemModel();
        displayItem.setLeft(displayMessage.getTextLeft());
        displayItem.setRight(displayMessage.getTextRight());
        displayItem.setTop(displayMessage.getTextTop());
        displayItem.setBottom(displayMessage.getTextBottom());
        displayItem.setId(displayMessage.getId());
        displayItem.setPriority(displayMessage.getPriority());

        displayItem.setBackgroundColor(displayMessage.getBackgroundColor());
        displayItem.setForegroundColor(displayMessage.getForegroundColor());
        displayItem.setSendingClient(displayMessage.getSendingClient());
        displayItem.setIcon(displayMessage.getIcon());

        // Options are added in array order. An empty array leaves the item with no options, and a
        // null result from Map(OptionMessage) is passed to addOption as it is.
        OptionMessage[] options = displayMessage.getOptions();
        for (OptionMessage optionMessage : options) {
            displayItem.addOption(Map(optionMessage));
        }

        return displayItem;
    }

    public MenuItemModel Map(OptionMessage optionMessage) {
        // If the serializer returns null, the loader is never called and this method returns null.
        String optionJson = OptionsJsonWriter.serializeOption(optionMessage);
        if (optionJson == null) {
            return null;
        }
        return optionsJsonLoader.deserializeOption(optionJson);
    }
}

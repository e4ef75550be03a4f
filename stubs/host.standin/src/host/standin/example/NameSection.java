// Stand-in for host code (not the real host): the example's property section, showing the selected element's name.
package host.standin.example;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.polarsys.capella.core.ui.properties.sections.AbstractSection;
import org.polarsys.kitalpha.emde.model.Element;

public class NameSection extends AbstractSection {
    private Text name;
    private TabbedPropertySheetPage page;

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage page) {
        super.createControls(parent, page);
        this.page = page;
        name = getWidgetFactory().createText(parent, "");
    }

    @Override
    public void loadData(EObject element) {
        name.setText(element instanceof Element e ? e.getName() : String.valueOf(element));
        System.out.println("[example host] property section shows " + name.getText());
    }

    @Override
    public void setEnabled(boolean enabled) {
        name.setEnabled(enabled);
        System.out.println("[example host] property section of " + name.getText() + (enabled ? " enabled" : " disabled"));
    }

    @Override
    public void refreshTitleBar() {
        page.labelProviderChanged(new LabelProviderChangedEvent(new LabelProvider()));
        System.out.println("[example host] " + title(page));
    }

    static String title(TabbedPropertySheetPage page) {
        Image image = page.getTitleImage(null);
        return "properties title: " + page.getTitleText(null) + ", image " + (image == null ? "none" : image.getBounds().width + "px");
    }
}

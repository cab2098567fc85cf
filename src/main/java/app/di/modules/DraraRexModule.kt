package app.di.modules

import crewtypesscreen.DraraRexPresenter
import crewtypesscreen.DraraRexViewContract

/**
 * Holds the crew types screen's presenter and view for their factories.
 */
class DraraRexModule(val draraRexPresenter: DraraRexPresenter, val draraRexViewContract: DraraRexViewContract)

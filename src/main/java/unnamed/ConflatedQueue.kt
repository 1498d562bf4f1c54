package unnamed

import kotlinx.coroutines.internal.oARI

class ConflatedQueue : oARI<Task2>(false)

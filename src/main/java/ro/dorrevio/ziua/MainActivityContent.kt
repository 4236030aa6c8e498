package ro.dorrevio.ziua

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import ro.dorrevio.ziua.widget.WidgetDestination
import ro.dorrevio.ziua.widget.WidgetLaunch

/** The app's one screen: the tabs, the open editor as its dialog, and the error. */
@Composable
fun MainActivityContent(activity: MainActivity, request: Int, widget: WidgetLaunch?) {
    val model: MainViewModel = viewModel(activity)
    val assistant: AssistantViewModel = viewModel(activity)
    val state by model.state.collectAsState()
    val error by model.error.collectAsState()
    val busy by model.busy.collectAsState()
    var tab by rememberSaveable { mutableStateOf(Tab.TODAY) }
    var editor by remember { mutableStateOf<Editor?>(null) }
    var focusPicker by rememberSaveable { mutableStateOf<String?>(null) }
    var completing by rememberSaveable { mutableStateOf(false) }
    var voice by rememberSaveable { mutableStateOf(false) }
    // Sequences start again with each activity, so the handled one is not kept across a recreation.
    var handledWidget by remember { mutableIntStateOf(0) }
    // The request an activity starts with is shown by the first tab, or was handled before a recreation.
    val startRequest = remember { request }

    LaunchedEffect(Unit) { model.refreshRecurrences() }
    // A reminder was tapped.
    LaunchedEffect(request) { if (request > startRequest) tab = Tab.TODAY }
    // Each widget launch is handled once, by its sequence.
    LaunchedEffect(widget) {
        val launch = widget ?: return@LaunchedEffect
        if (launch.sequence <= handledWidget) return@LaunchedEffect
        handledWidget = launch.sequence
        when (launch.destination) {
            WidgetDestination.TODAY -> { tab = Tab.TODAY; focusPicker = launch.focusSlot }
            WidgetDestination.ADD -> editor = Editor.TaskForm()
            WidgetDestination.COMPLETE -> { tab = Tab.TODAY; completing = true }
            WidgetDestination.ASSISTANT -> { tab = Tab.ASSISTANT; voice = true }
        }
    }

    Scaffold(
        bottomBar = {
            NavigationBar {
                Tab.entries.forEach {
                    NavigationBarItem(
                        selected = tab == it,
                        onClick = { tab = it },
                        icon = { Icon(it.icon, contentDescription = null) },
                        label = { Text(it.label) },
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            val open: (Editor) -> Unit = { editor = it }
            when (tab) {
                Tab.TODAY -> TodayTab(state, model, busy, focusPicker, { focusPicker = it }, open)
                Tab.WORK -> WorkTab(state, busy, open)
                Tab.MONEY -> MoneyTab(state, busy, open)
                Tab.LIFE -> LifeTab(state, model, busy, open)
                Tab.ASSISTANT -> AssistantTab(assistant, voice) { voice = it }
            }
        }
    }

    val close = { editor = null }
    when (val current = editor) {
        is Editor.TaskForm -> TaskFormDialog(current, model, busy, close)
        is Editor.Work -> WorkDialog(current, model, busy, close)
        is Editor.ObligationForm -> ObligationDialog(current, model, busy, close)
        is Editor.Payment -> PaymentDialog(current, model, busy, close)
        null -> {}
    }
    if (completing) CompleteDialog(state, model, busy) { completing = false }
    error?.let {
        AlertDialog(
            onDismissRequest = model::dismissError,
            confirmButton = { TextButton(onClick = model::dismissError) { Text("Am înțeles") } },
            title = { Text("Atenție") },
            text = { Text(it) },
        )
    }
}

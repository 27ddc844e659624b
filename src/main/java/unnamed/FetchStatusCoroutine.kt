/*
 * Holds two coroutine bodies, chosen by type. Type 0 walks a list given to its constructor, and
 * type 1, built from a SettingsModel, walks EndpointCatalog.entries in order and records a status
 * for each endpoint in the model's state. invoke always builds a fresh instance through create,
 * which copies the constructor arguments and keeps the value passed in, then runs invokeSuspend
 * with Unit. invokeSuspend is a resumable state machine: before each call that may suspend, it
 * saves the iterator, current name, config and scope in fields and sets label. On re-entry it
 * reads them back according to label. For type 1 each endpoint first shows RUNNING, then SUCCESS
 * or FAILED with a code.
 */
package unnamed

import java.util.AbstractMap
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Coroutine body with two variants; [type] 1 checks every catalog endpoint and records its status.
 */
class FetchStatusCoroutine : CoroutineLambda, BinaryFunction {

    @JvmField
    var iterator: Iterator<*>? = null

    @JvmField
    var label: Byte = 0

    /**
     * For type 1 this is the TaskScope passed to invoke; for type 0 it carries the pending result
     * across label 1.
     */
    @JvmField
    var scopeRef: Any? = null

    /**
     * For type 0 this first holds the value given to create and later the entry list; for type 1
     * it holds the loaded SettingsConfig across suspensions.
     */
    @JvmField
    var workRef: Any? = null

    @JvmField
    val type: Byte

    /**
     * For type 0 this is the input list; for type 1 it is the name of the endpoint whose call is
     * in progress.
     */
    @JvmField
    var itemRef: Any? = null

    /**
     * The ArrayList that collects entries for type 0, or the SettingsModel for type 1.
     */
    @JvmField
    val target: Any?

    constructor(list: List<*>?, list1: ArrayList<*>?, completion: Resumable?) : super(2, completion) {
        this.type = 0
        this.itemRef = list
        this.target = list1
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val type = this.type
        val unit = UnitValue.instance
        // p1 is the value that create keeps and p2 the completion; the fresh instance lets one
        // lambda be started more than once without sharing label or saved fields.
        return if (type.toInt() == 0) {
            (create(p2 as Resumable?, p1) as FetchStatusCoroutine).invokeSuspend(unit)
        } else {
            val scope = p1 as TaskScope?
            (create(p2 as Resumable?, scope) as FetchStatusCoroutine).invokeSuspend(unit)
        }
    }

    override fun create(completion: Resumable?, value: Any?): Resumable {
        val type = this.type
        val target = this.target
        return if (type.toInt() == 0) {
            // The copy shares the input list and target; the value goes to workRef, which becomes
            // the result once the list is exhausted.
            val created = FetchStatusCoroutine(itemRef as List<*>?, target as ArrayList<*>?, completion)
            created.workRef = value
            created
        } else {
            val created = FetchStatusCoroutine(target as SettingsModel?, completion)
            created.scopeRef = value
            created
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? {
        val type = this.type
        val target = this.target
        var outcome: Any? = null
        when (type.toInt()) {
            0 -> {
                val label = this.label
                val entries: MutableList<Any?>?
                val iterator: Iterator<*>?
                val pending: Any?
                if (label.toInt() != 0) {
                    // Labels 1 and 2 restore the iterator and entry list saved before the earlier
                    // suspension; label 1 also takes the pending value back from scopeRef.
                    if (label.toInt() != 1) {
                        if (label.toInt() != 2) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return outcome
                        }
                        iterator = this.iterator
                        entries = this.workRef as MutableList<Any?>?
                        ResultChecks.throwOnFailure(result)
                        pending = result
                    } else {
                        pending = this.scopeRef
                        iterator = this.iterator
                        entries = this.workRef as MutableList<Any?>?
                        ResultChecks.throwOnFailure(result)
                        if (result as Boolean) {
                            entries!!.add(ResultEntry(1, null))
                            this.workRef = entries
                            this.iterator = iterator
                            this.scopeRef = null
                            this.label = 2
                            throw NullPointerException()
                        }
                    }
                } else {
                    // On the first run the pending result is workRef and entries are collected
                    // into target.
                    ResultChecks.throwOnFailure(result)
                    pending = this.workRef
                    val items = this.itemRef as List<*>
                    entries = target as ArrayList<Any?>?
                    iterator = items.iterator()
                }
                // Once the iterator has no more items, the pending value is returned as the
                // result.
                if (!iterator!!.hasNext()) {
                    outcome = pending
                } else {
                    if (iterator.next() == null) {
                        this.workRef = entries
                        this.iterator = iterator
                        this.scopeRef = pending
                        this.label = 1
                        throw NullPointerException()
                    }
                    Errors.fail()
                }
                return outcome
            }
            else -> {
                val model = target as SettingsModel
                val scope = this.scopeRef as TaskScope?
                val label = this.label
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                var name: String? = null
                val iterator: Iterator<*>?
                val config: SettingsConfig?
                var fetched: Any? = null
                var error: Throwable? = null
                // step 0: the last call failed, 1: take the next endpoint, 2: the last call returned
                var step: Int
                // Label 2 means the IO call for name has come back. A failure is caught into error
                // instead of being thrown, so one failing endpoint is recorded and the walk goes
                // on.
                if (label.toInt() != 0) {
                    if (label.toInt() != 1) {
                        if (label.toInt() != 2) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return outcome
                        }
                        name = this.itemRef as String?
                        iterator = this.iterator
                        config = this.workRef as SettingsConfig?
                        step = try {
                            ResultChecks.throwOnFailure(result)
                            fetched = result
                            2
                        } catch (e: Throwable) {
                            error = e
                            0
                        }
                    } else {
                        // Label 1 means the first config value has arrived, so the walk over the
                        // catalog starts now.
                        ResultChecks.throwOnFailure(result)
                        config = result as SettingsConfig?
                        iterator = EndpointCatalog.entries.iterator()
                        step = 1
                    }
                } else {
                    // The scope is saved and label set to 1 before FlowOps.first, because that
                    // call may suspend and re-enter through the label 1 branch.
                    ResultChecks.throwOnFailure(result)
                    val store = model.store
                    this.scopeRef = scope
                    this.label = 1
                    val loaded = FlowOps.first(store.configFlow, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                    config = loaded as SettingsConfig?
                    iterator = EndpointCatalog.entries.iterator()
                    step = 1
                }
                // Each pass either records the previous call's outcome (steps 0 and 2) or starts
                // the next endpoint (step 1). The loop ends only by returning Unit when the
                // catalog runs out, or by breaking when the IO call suspends.
                loop@ while (true) {
                    var response: Any? = null
                    when (step) {
                        0 -> response = FailureResult(error)
                        1 -> {
                            if (iterator!!.hasNext()) {
                                // The endpoint name is the first component of each catalog pair.
                                name = (iterator.next() as NamedPair).first as String?
                                val holder = model.state
                                val current = holder.value as SettingsState
                                val statuses = (model.state.value as SettingsState).statuses
                                val status = EndpointStatus(StatusKind.RUNNING, 2)
                                val updated: Map<Any?, Any?>
                                // The map is rebuilt rather than changed in place: an empty one
                                // becomes a singleton map, otherwise a LinkedHashMap copy in which
                                // put replaces the entry for name and keeps the other entries and
                                // their order.
                                if (statuses.isEmpty()) {
                                    updated = Collections.singletonMap<Any?, Any?>(name, status)
                                } else {
                                    val copy: AbstractMap<Any?, Any?> = LinkedHashMap<Any?, Any?>(statuses)
                                    copy.put(name, status)
                                    updated = copy
                                }
                                // The state value is read again before each update, so statuses
                                // written earlier in the walk are carried forward.
                                holder.updateState(null, SettingsState.copyWith(current, null, null, null, null, null, false, null, false, updated, 511))
                                try {
                                    val serializer = Serializers.shared
                                    // Locale.ROOT keeps the uppercase mapping the same on every
                                    // device locale. For example, name "status" looks up STATUS; a
                                    // name with no matching EndpointKind makes valueOf throw,
                                    // which is caught below and recorded as FAILED with code -1.
                                    val upper = name!!.uppercase(Locale.ROOT)
                                    val kind = EndpointKind.valueOf(upper)
                                    // Everything needed after resumption is saved and label set to
                                    // 2 before the call, since a suspension returns from this
                                    // method.
                                    this.scopeRef = scope
                                    this.workRef = config
                                    this.iterator = iterator
                                    this.itemRef = name
                                    this.label = 2
                                    val scheduler = Schedulers.shared
                                    // Runs IoBlock for the kind and config on the background
                                    // dispatcher; a result that arrives without suspending goes
                                    // straight to step 2.
                                    fetched = CoroutineBuilders.withContext(DispatcherSet.background, IoBlock(kind, config, null, 0), this)
                                    if (fetched === suspended) {
                                        break@loop
                                    }
                                    step = 2
                                    continue@loop
                                } catch (e: Throwable) {
                                    error = e
                                    step = 0
                                    continue@loop
                                }
                            }
                            // The catalog is exhausted, so the coroutine completes with Unit.
                            return UnitValue.instance
                        }
                        else -> {
                            try {
                                // A result that is not a String fails this cast and is recorded as
                                // a failure.
                                response = fetched as String?
                            } catch (e: Throwable) {
                                error = e
                                step = 0
                                continue@loop
                            }
                        }
                    }
                    // response is either the fetched string or a FailureResult; exceptionOrNull
                    // tells the two apart.
                    val failure = Results.exceptionOrNull(response)
                    if (failure == null) {
                        val body = response as String?
                        val holder = model.state
                        val current = holder.value as SettingsState
                        val statuses = (model.state.value as SettingsState).statuses
                        val status = EndpointStatus(StatusKind.SUCCESS, 2)
                        val updated: Map<Any?, Any?>
                        if (statuses.isEmpty()) {
                            updated = Collections.singletonMap<Any?, Any?>(name, status)
                        } else {
                            val copy: AbstractMap<Any?, Any?> = LinkedHashMap<Any?, Any?>(statuses)
                            copy.put(name, status)
                            updated = copy
                        }
                        holder.updateState(null, SettingsState.copyWith(current, null, null, null, null, null, false, null, false, updated, 511))
                        step = 1
                        continue@loop
                    }
                    val holder = model.state
                    val current = holder.value as SettingsState
                    val statuses = (model.state.value as SettingsState).statuses
                    // The code comes from a CodedException and is -1 otherwise; for example, a
                    // CodedException with code 404 gives FAILED 404, and the exception from
                    // valueOf gives FAILED -1.
                    val coded = if (failure is CodedException) failure else null
                    val code = if (coded != null) coded.code else -1
                    val boxedCode: Int? = code
                    val status = EndpointStatus(StatusKind.FAILED, boxedCode)
                    val updated: Map<Any?, Any?>
                    if (statuses.isEmpty()) {
                        updated = Collections.singletonMap<Any?, Any?>(name, status)
                    } else {
                        val copy: AbstractMap<Any?, Any?> = LinkedHashMap<Any?, Any?>(statuses)
                        copy.put(name, status)
                        updated = copy
                    }
                    holder.updateState(null, SettingsState.copyWith(current, null, null, null, null, null, false, null, false, updated, 511))
                    // With the outcome recorded, step 1 moves on to the next endpoint.
                    step = 1
                }
                // Only a suspended IO call reaches here; label is already 2, so the resumed call
                // re-enters through the label 2 branch.
                outcome = suspended
                return outcome
            }
        }
    }

    /**
     * Type 1 leaves itemRef null until the first endpoint name is taken.
     */
    constructor(model: SettingsModel?, completion: Resumable?) : super(2, completion) {
        this.type = 1
        this.target = model
    }
}

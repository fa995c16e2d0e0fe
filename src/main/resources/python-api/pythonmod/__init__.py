"""What ``import pythonmod`` gives a module's script: the members of its bridge.

The host puts one bridge per module into the polyglot bindings as ``pymod_bridge``.
"""
import polyglot

_bridge = polyglot.import_value("pymod_bridge")

log = _bridge.log
registry = _bridge.registry
events = _bridge.events
gui = _bridge.gui
xmlgui = _bridge.xmlgui

module_id = _bridge.module_id
module_name = _bridge.module_name
module_version = _bridge.module_version
api_version = _bridge.api_version
project_name = _bridge.project_name
project_version = _bridge.project_version
project_owner = _bridge.project_owner
attribution = _bridge.attribution
data_dir = _bridge.data_dir

has_permission = _bridge.has_permission
granted_permissions = _bridge.granted_permissions
side = _bridge.side
